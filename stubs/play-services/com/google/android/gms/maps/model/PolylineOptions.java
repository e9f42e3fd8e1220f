// Stands in for Google Maps' PolylineOptions (written from the app's callers).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    float width;
    int color = 0xff000000;

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /** The options' own list: points added to it belong to the line to come. */
    public List<LatLng> getPoints() {
        return points;
    }
}
