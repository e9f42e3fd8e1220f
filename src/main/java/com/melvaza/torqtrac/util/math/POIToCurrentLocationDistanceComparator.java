/*
 * Orders POIs by their distance from the current GPS fix, nearest first, measured in the user's
 * current distance unit. The fix and the unit are looked up again on every compare, so a sort that
 * runs while the fix changes can measure different pairs against different reference points.
 */
package com.melvaza.torqtrac.util.math;

import com.melvaza.torqtrac.POILocation;
import com.melvaza.torqtrac.location.TorqTracLocationManager;
import com.melvaza.torqtrac.units.DistanceUnit;
import com.melvaza.torqtrac.units.UnitsManager;
import com.melvaza.torqtrac.util.Utilities;

import java.util.Comparator;

public class POIToCurrentLocationDistanceComparator implements Comparator<POILocation> {

    @Override
    public int compare(POILocation o1, POILocation o2) {
        TorqTracLocationManager locationManager = TorqTracLocationManager.get();
        DistanceUnit currentDistanceUnit = UnitsManager.get().getCurrentDistanceUnit();

        double distanceToPOI1 = Utilities.getDistanceToPoi(locationManager.getCurrentGpsLocation(), o1.getLatitude(), o1.getLongitude(), currentDistanceUnit);
        double distanceToPOI2 = Utilities.getDistanceToPoi(locationManager.getCurrentGpsLocation(), o2.getLatitude(), o2.getLongitude(), currentDistanceUnit);

        return Double.compare(distanceToPOI1, distanceToPOI2);
    }
}
