package com.melvaza.torqtrac.map;

/**
 * A single refresh hook that carries no detail about which places changed.
 */
public interface UpdatePlacesListener {

    /**
     * After adding or deleting new places this function should be called so that the markers on the map will be refreshed.
     */
    void refreshPlaces();
}
