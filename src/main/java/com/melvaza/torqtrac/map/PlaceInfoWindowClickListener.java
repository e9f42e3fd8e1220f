package com.melvaza.torqtrac.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.melvaza.torqtrac.POILocation;

/**
 * Adapter for MainActivity which listens to clicks on the place marker's info window on the map.
 */
public class PlaceInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
    private MapPlacesCallback callback;

    public PlaceInfoWindowClickListener(MapPlacesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onInfoWindowClick(Marker mMarker) {
        POILocation poiLocation = callback.findPlaceForMarker(mMarker);
        if (poiLocation != null) {
            // Only windows of markers that map to a place are hidden and opened in details. Other
            // clicks leave the window showing.
            mMarker.hideInfoWindow();
            callback.showDetailsPlaceActivityForPlace(poiLocation);
        }
    }
}
