/*
 * Derives trip display values: a total distance summed from the engine and non-engine distances,
 * and titles that fall back to the localized default new-trip string, with a case-insensitive test
 * for that default.
 */
package com.melvaza.torqtrac.util;

import com.melvaza.torqtrac.R;
import com.melvaza.torqtrac.TorqTracApplication;
import com.melvaza.torqtrac.Trip;

public class TripUtils {
    /**
     * Returns null only when both distances are null; a single missing part counts as 0. Example:
     * 3.5 with engine and null without gives 3.5; 3.5 and 1.0 give 4.5.
     */
    public static Double getTotalDistance(Trip trip) {
        Double totalDistance = null;
        if (trip.getDistanceWithEngine() != null || trip.getDistanceWithoutEngine() != null) {
            double totalDistanceValue = 0.0;

            if (trip.getDistanceWithEngine() != null) {
                totalDistanceValue = trip.getDistanceWithEngine();
            }

            if (trip.getDistanceWithoutEngine() != null) {
                totalDistanceValue += trip.getDistanceWithoutEngine();
            }

            totalDistance = totalDistanceValue;
        }

        return totalDistance;
    }

    public static String getUserPresentableTripTitle(String originalTitle) {
        if (originalTitle == null) {
            return TorqTracApplication.getInstance().getResources().getString(R.string.default_new_trip);
        }

        return originalTitle;
    }

    /**
     * A null title returns false, because equalsIgnoreCase on a null argument is false.
     */
    public static boolean isDefaultTripTitle(String tripTitle) {
        return TorqTracApplication.getInstance().getResources().getString(R.string.default_new_trip).equalsIgnoreCase(tripTitle);
    }
}
