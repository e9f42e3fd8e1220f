package com.melvaza.torqtrac.util;

import android.content.Context;
import android.location.Location;

import com.melvaza.torqtrac.R;

public class LocationUtils {
    /**
     * Formats as hemisphere letter, whole degrees, minutes and seconds, latitude first, then
     * longitude. The degree sign comes from R.string.degree.
     */
    public static String getDegreeCoordinatesDescription(Context applicationContext, Location location) {
        String northOrSouth;
        String eastOrWest;

        // Rounded to whole seconds first, so 59.5 seconds carry into the minutes and degrees.
        double latDegrees = Math.round(location.getLatitude() * 3600) / 3600.0;
        // Math.abs is needed because % keeps the sign of a negative coordinate. Example: 52.51 *
        // 3600 = 189036; % 3600 = 1836; / 60 = 30 whole minutes; % 60 = 36 seconds.
        double latMinutes = Math.abs(Math.round(location.getLatitude() * 3600) % 3600) / 60;
        double latSeconds = Math.abs(Math.round(location.getLatitude() * 3600) % 3600) % 60;

        double longDegrees = Math.round(location.getLongitude() * 3600) / 3600.0;
        double longMinutes = Math.abs(Math.round(location.getLongitude() * 3600) % 3600) / 60;
        double longSeconds = Math.abs(Math.round(location.getLongitude() * 3600) % 3600) % 60;

        // The hemisphere comes from the signed value, so exactly 0 counts as N (and E below).
        if (latDegrees >= 0) {
            northOrSouth = "N";
        } else {
            northOrSouth = "S";
        }

        if (longDegrees >= 0) {
            eastOrWest = "E";
        } else {
            eastOrWest = "W";
        }

        // Whole degrees and minutes are truncated; the remainder is shown in the smaller unit
        int displayLatDegrees = (int) Math.abs(latDegrees);
        int displayLatMinutes = (int) latMinutes;
        int displayLatSeconds = (int) Math.round(latSeconds);
        int displayLongDegrees = (int) Math.abs(longDegrees);
        int displayLongMinutes = (int) longMinutes;
        int displayLongSeconds = (int) Math.round(longSeconds);

        return northOrSouth + displayLatDegrees + applicationContext.getResources().getString(R.string.degree) + " " + displayLatMinutes + "' " + displayLatSeconds + "'' " + eastOrWest + displayLongDegrees + applicationContext.getResources().getString(R.string.degree) + " " + displayLongMinutes + "' " + displayLongSeconds + "''";
    }
}
