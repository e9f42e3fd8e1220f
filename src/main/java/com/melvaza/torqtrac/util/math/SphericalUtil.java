package com.melvaza.torqtrac.util.math;

import com.google.android.gms.maps.model.LatLng;

/**
 * Great circle calculations on a sphere with the Earth's mean radius.
 */
public class SphericalUtil {

    private static final double EARTH_RADIUS_IN_METERS = 6371009;

    /**
     * The point reached from "from" after distanceMeters along the great circle that starts with
     * headingDegrees (0 is north, 90 is east).
     */
    public static LatLng computeOffset(LatLng from, double distanceMeters, double headingDegrees) {
        double angle = distanceMeters / EARTH_RADIUS_IN_METERS;
        double heading = Math.toRadians(headingDegrees);
        double lat1 = Math.toRadians(from.latitude);
        double lng1 = Math.toRadians(from.longitude);

        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angle) + Math.cos(lat1) * Math.sin(angle) * Math.cos(heading));
        double lng2 = lng1 + Math.atan2(Math.sin(heading) * Math.sin(angle) * Math.cos(lat1), Math.cos(angle) - Math.sin(lat1) * Math.sin(lat2));

        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2));
    }
}
