/*
 * Map listeners call back through these methods to add a place, find a marker's place, save
 * changes and open its details.
 */
package com.melvaza.torqtrac.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.melvaza.torqtrac.POILocation;

public interface MapPlacesCallback {

     void addNewPlaceAtPosition(LatLng latLng);

    POILocation findPlaceForMarker(Marker marker);

    void placeUpdated(POILocation place);

    void showDetailsPlaceActivityForPlace(POILocation place);
}
