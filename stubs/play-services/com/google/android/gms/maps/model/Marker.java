// Stands in for Google Maps' Marker (written from the app's callers): one marker kept on a
// stand-in GoogleMap; its info window is built and held by that map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    /**
     * Fixed here; the real marker has setters for title and snippet.
     */
    private final String title;
    private final String snippet;
    private final boolean draggable;
    private LatLng position;
    private float rotation;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        title = options.title;
        snippet = options.snippet;
        draggable = options.draggable;
        // A missing position stays null here; the real map's addMarker throws for it.
        position = options.position;
        rotation = options.rotation;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) {
            map.showInfoWindow(null);
        }
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }

    public void remove() {
        hideInfoWindow();
        map.getMarkers().remove(this);
    }
}
