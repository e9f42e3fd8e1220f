/*
 * Gives each zoom preset its map zoom value; DETAIL (13.5) is closer than OVERVIEW (10).
 */
package com.melvaza.torqtrac.map;

public enum MapZoomLevel {
    OVERVIEW, DETAIL;

    public float getZoom() {
        switch (this) {
            case DETAIL:
                return 13.5f;
            case OVERVIEW:
            default:
                return 10f;
        }
    }
}
