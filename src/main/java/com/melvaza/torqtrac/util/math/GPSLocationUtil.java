/*
 * Finds the extreme point of a list of GPS locations in each compass direction: highest latitude,
 * lowest latitude, highest longitude and lowest longitude. All four methods follow the same
 * pattern. When asked and when a fix exists, they seed the running extreme with the current fix
 * from the TorqTracLocationManager singleton, otherwise with a sentinel. They then scan the list
 * and replace the extreme whenever a location beats it. The returned point carries both
 * coordinates of the winning location, not just the one compared.
 */
package com.melvaza.torqtrac.util.math;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.melvaza.torqtrac.GPSLocation;
import com.melvaza.torqtrac.location.TorqTracLocationManager;

import java.util.List;

public class GPSLocationUtil {

    public static LatLng getPointNorth(List<GPSLocation> locList, boolean considerCurrentLoc) {
        TorqTracLocationManager locationManager = TorqTracLocationManager.get();
        Location currLoc = locationManager.getCurrentGpsLocation();

        LatLng north;
        if (considerCurrentLoc && currLoc != null) {
            north = new LatLng(currLoc.getLatitude(), currLoc.getLongitude());
        } else {
            // Sentinel low enough that any ordinary location replaces it; with an empty list and
            // no current fix, this sentinel itself is returned.
            north = new LatLng(-180, 0);
        }

        for (GPSLocation loc : locList) {
            // Strict comparison: on a tie the earlier point, or the current fix, is kept.
            if (loc.getLatitude() > north.latitude) {
                north = new LatLng(loc.getLatitude(), loc.getLongitude());
            }
        }

        return north;
    }

    public static LatLng getPointSouth(List<GPSLocation> locList, boolean considerCurrentLoc) {
        TorqTracLocationManager locationManager = TorqTracLocationManager.get();
        Location currLoc = locationManager.getCurrentGpsLocation();

        LatLng south;
        if (considerCurrentLoc && currLoc != null) {
            south = new LatLng(currLoc.getLatitude(), currLoc.getLongitude());
        } else {
            // Sentinel high enough that an ordinary location's latitude falls below it.
            south = new LatLng(179.9, 0);
        }

        for (GPSLocation loc : locList) {
            if (loc.getLatitude() < south.latitude) {
                south = new LatLng(loc.getLatitude(), loc.getLongitude());
            }
        }

        return south;
    }

    public static LatLng getPointEast(List<GPSLocation> locList, boolean considerCurrentLoc) {
        TorqTracLocationManager locationManager = TorqTracLocationManager.get();
        Location currLoc = locationManager.getCurrentGpsLocation();

        LatLng east;
        if (considerCurrentLoc && currLoc != null) {
            east = new LatLng(currLoc.getLatitude(), currLoc.getLongitude());
        } else {
            east = new LatLng(0, -180);
        }

        for (GPSLocation loc : locList) {
            if (loc.getLongitude() > east.longitude) {
                east = new LatLng(loc.getLatitude(), loc.getLongitude());
            }
        }

        return east;
    }

    public static LatLng getPointWest(List<GPSLocation> locList, boolean considerCurrentLoc) {
        TorqTracLocationManager locationManager = TorqTracLocationManager.get();
        Location currLoc = locationManager.getCurrentGpsLocation();

        LatLng west;
        if (considerCurrentLoc && currLoc != null) {
            west = new LatLng(currLoc.getLatitude(), currLoc.getLongitude());
        } else {
            west = new LatLng(0, 179.9);
        }

        // Example: with longitudes 10, -5 and 3 and no current fix, -5 wins and its own latitude
        // comes with it.
        for (GPSLocation loc : locList) {
            if (loc.getLongitude() < west.longitude) {
                west = new LatLng(loc.getLatitude(), loc.getLongitude());
            }
        }

        return west;
    }
}
