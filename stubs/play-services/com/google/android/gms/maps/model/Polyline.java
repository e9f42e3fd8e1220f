// Stands in for Google Maps' Polyline (written from the app's callers): one line kept on a
// stand-in GoogleMap, with the points its options had when it was added.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final GoogleMap map;
    private final List<LatLng> points;
    private final int color;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        points = new ArrayList<>(options.points);
        color = options.color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        map.getPolylines().remove(this);
    }
}
