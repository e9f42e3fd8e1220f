package com.melvaza.torqtrac.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Adapter for MainActivity which listens to clicks on the map in order to add a new place.
 */
public class AddPlaceLongClickAdapter implements GoogleMap.OnMapLongClickListener {
    private MapPlacesCallback callback;

    public AddPlaceLongClickAdapter(MapPlacesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Every long press is forwarded unfiltered with its map position.
        callback.addNewPlaceAtPosition(latLng);
    }
}
