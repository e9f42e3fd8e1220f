/*
 * Writes a place marker's position back into its place once a drag ends and hands the place to
 * MapPlacesCallback.placeUpdated; drag start and intermediate moves are ignored.
 */
package com.melvaza.torqtrac.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.melvaza.torqtrac.POILocation;

/**
 * Adapter for MainActivity which listens to moves of place markers on the map.
 */
public class PlaceMarkerDragListener implements GoogleMap.OnMarkerDragListener {
    private MapPlacesCallback callback;

    public PlaceMarkerDragListener(MapPlacesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker mMarker) {
        LatLng markerPosition = mMarker.getPosition();
        POILocation poiLocation = callback.findPlaceForMarker(mMarker);
        if (poiLocation != null) {
            // Coordinates are narrowed to float for the place's setters, so a double such as
            // 48.123456789 keeps only about seven significant digits.
            poiLocation.setLatitude((float) markerPosition.latitude);
            poiLocation.setLongitude((float) markerPosition.longitude);
            callback.placeUpdated(poiLocation);
        }
    }
}
