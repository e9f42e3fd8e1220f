/*
 * Holds app-wide static state and helpers: error-overlay state, time and fuel-saving arithmetic,
 * unit conversions, and distance and time to a point of interest. Each of the four state setters
 * stores its value, recomputes hasAnyError and posts the resulting visibility to every activity's
 * static errorOverlay through mainThreadHandler. mainThreadHandler must therefore be assigned
 * before any setter or updateErrorOverlayVisibility runs. startTimer and stopTimer form a watchdog
 * that marks the connection as lost after 20 seconds unless it is cancelled first.
 */
package com.melvaza.torqtrac.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.melvaza.torqtrac.MainActivity;
import com.melvaza.torqtrac.PlacesActivity;
import com.melvaza.torqtrac.SingleTourDetailActivity;
import com.melvaza.torqtrac.SingleTourMapDetailActivity;
import com.melvaza.torqtrac.TourListActivity;
import com.melvaza.torqtrac.TourenMapDetailActivity;
import com.melvaza.torqtrac.units.DistanceUnit;
import com.melvaza.torqtrac.units.SpeedUnit;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class Utilities {

    private static final String TAG = Utilities.class.getSimpleName();

    public static Context dialogContext;
    public static String dialogMessage = "";
    public static String dialogPositiveButton = "";
    public static String dialogNegativeButton = "";
    public static int selectedFragment;

    public static float zoomLevel = 16.5f;

    public static String homeDistance = "";

    /**
     * Zero means no error; any other value keeps the overlay visible.
     */
    private static int errorCode = 0x00;
    public static Intent gattServiceIntent = null;

    /**
     * All three flags start false, so hasAnyError reports an error until each one has been set
     * true.
     */
    private static boolean bluetoothEnabled = false;
    private static boolean locationEnabled = false;
    private static boolean bluetoothConnected = false;

    public static Handler mainThreadHandler = null;


    /**
     * The overlay is hidden only when all three flags are true and errorCode is zero; any single
     * failing condition shows it.
     */
    private static boolean hasAnyError() {
        return !bluetoothEnabled || !bluetoothConnected || !locationEnabled || errorCode != 0x00;
    }

    public static boolean isBluetoothEnabled() {
        return bluetoothEnabled;
    }

    public static void setBluetoothEnabled(boolean enabled) {
        bluetoothEnabled = enabled;
        if (hasAnyError()) {
            // Only this setter also calls MainActivity.updateWithout, and that call runs on the
            // caller's thread, not through the handler.
            MainActivity.updateWithout();
            setErrorOverlayVisibility(View.VISIBLE);
        } else {
            setErrorOverlayVisibility(View.INVISIBLE);
        }
    }

    public static boolean isLocationEnabled() {
        return locationEnabled;
    }

    public static void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;

        if (hasAnyError()) {
            setErrorOverlayVisibility(View.VISIBLE);
        } else {
            setErrorOverlayVisibility(View.INVISIBLE);

        }
    }

    public static boolean isBluetoothConnected() {
        return bluetoothConnected;
    }

    public static void setBluetoothConnected(boolean bluetoothCon) {
        bluetoothConnected = bluetoothCon;

        if (hasAnyError()) {
            setErrorOverlayVisibility(View.VISIBLE);
        } else {
            setErrorOverlayVisibility(View.INVISIBLE);
        }
    }

    public static int getErrorCode() {
        return errorCode;
    }

    public static void setErrorCode(int errorCode) {
        Utilities.errorCode = errorCode;
        if (hasAnyError()) {
            setErrorOverlayVisibility(View.VISIBLE);
        } else {
            setErrorOverlayVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reapplies the current state without changing it, so an overlay view assigned after the last
     * setter call gets the right visibility.
     */
    public static void updateErrorOverlayVisibility() {
        if (hasAnyError()) {
            setErrorOverlayVisibility(View.VISIBLE);
        } else {
            setErrorOverlayVisibility(View.INVISIBLE);
        }
    }

    private static void setErrorOverlayVisibility(final int visibility) {
        // Views may only be changed on the UI thread; posting lets the setters be called from
        // background threads such as the watchdog's Timer thread. Activities whose overlay is
        // still null are skipped.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (SingleTourDetailActivity.errorOverlay != null) {
                    SingleTourDetailActivity.errorOverlay.setVisibility(visibility);
                }
                if (SingleTourMapDetailActivity.errorOverlay != null) {
                    SingleTourMapDetailActivity.errorOverlay.setVisibility(visibility);
                }
                if (PlacesActivity.errorOverlay != null) {
                    PlacesActivity.errorOverlay.setVisibility(visibility);
                }
                if (TourListActivity.errorOverlay != null) {
                    TourListActivity.errorOverlay.setVisibility(visibility);
                }
                if (TourenMapDetailActivity.errorOverlay != null) {
                    TourenMapDetailActivity.errorOverlay.setVisibility(visibility);
                }
                if (MainActivity.errorOverlay != null) {
                    MainActivity.errorOverlay.setVisibility(visibility);
                }
            }
        });
    }

    /**
     * endTime is in minutes. Example: 135 gives 2 hours and 15 minutes, "02:15"; hours are not
     * capped, so 6000 gives "100:00".
     */
    public static String getRangeHours(int endTime) {
        int hours = endTime / 60;
        int minutes = endTime % 60;

        return Utilities.twoDigitString(hours) + ":" + Utilities.twoDigitString(minutes);
    }

    private static double getHours(double endTime) {
        return endTime / 60d;
    }

    /**
     * For 1 to 9, number / 10 is 0, so a zero is prepended: 7 becomes "07"; 10 and above print
     * unchanged.
     */
    private static String twoDigitString(int number) {
        if (number == 0) {
            return "00";
        }
        if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }


    /**
     * endTime is truncated to whole minutes, converted to hours and rounded to two decimals in
     * float before scaling. Example: 95.9 gives 95 min, 1.5833 h, then 1.58, and times 2.0 per
     * hour gives about 3.16.
     */
    public static double getSavedGasoline(double endTime, double perHourGasoline) {
        return (Math.round(getHours((int) endTime) * 100) / 100.0f) * perHourGasoline;
    }

    /**
     * Uses the same rounded hours-times-consumption product and scales it by
     * Constants.SAV_GASOLINE_KG.
     */
    public static double getSavedGreenhouseGasesKg(double endTime, double perHourGasoline) {
        return (Math.round(getHours((int) endTime) * 100) / 100.0f) * perHourGasoline * Constants.SAV_GASOLINE_KG;
    }

    public static double getSavedGreenhouseGasesLiter(double endTime, double perHourGasoline) {
        return (Math.round(getHours((int) endTime) * 100) / 100.0f) * perHourGasoline * Constants.SAV_GASOLINE_KG * Constants.SAV_GASOLINE_LITER;
    }

    /**
     * Like the liter and pound variants, this multiplies the kilogram product by a further factor,
     * here Constants.SAV_GASOLINE_GALLONS.
     */
    public static double getSavedGasolineGallons(double endTime, double perHourGasoline) {
        return (Math.round(getHours((int) endTime) * 100) / 100.0f) * perHourGasoline * Constants.SAV_GASOLINE_KG * Constants.SAV_GASOLINE_GALLONS;
    }

    public static double getSavedGreenhouseGasesPounds(double endTime, double perHourGasoline) {
        return (Math.round(getHours((int) endTime) * 100) / 100.0f) * perHourGasoline * Constants.SAV_GASOLINE_KG * Constants.SAV_GASOLINE_POUNDS;
    }

    /**
     * Multiplying by 3600 and dividing by 1000 is the factor 3.6. Example: 10 m/s gives 36 km/h,
     * and dividing by 1.852 gives about 19.44 knots.
     */
    public static double convertMetersPerSecondToKnots(double metersPerSecond) {
        double metersPerHour = (metersPerSecond * 60.0d * 60.0d);
        double kilometersPerHour = metersPerHour / 1000.0d;
        return getKnot(kilometersPerHour);
    }

    public static double getKnot(double kilometerPerHour) {
        // KMH_KN is the float 1.852f, so results differ slightly from an exact double 1.852.
        return kilometerPerHour / Constants.KMH_KN;
    }

    public static double getKilometerPerHourFromKnots(double knots) {
        return knots * Constants.KMH_KN;
    }

    /**
     * Divides by the same factor that getMilesPerHour multiplies by, so the two conversions invert
     * each other.
     */
    public static double getKilometerPerHourFromMiles(double miles) {
        return miles / Constants.KMH_MPH;
    }

    public static double getMilesPerHour(double knots) {
        return getKilometerPerHourFromKnots(knots) * Constants.KMH_MPH;
    }

    public static double getNauticalMilesFromKilometer(double value) {
        // Distance conversions use KM_NM (1.852216), while speed conversions use KMH_KN (1.852).
        // getKilometerFromNauticalMiles uses the same factor, so the two invert each other.
        return value / Constants.KM_NM;
    }

    public static double getNauticalMilesFromMiles(double value) {
        return value / Constants.M_NM;
    }

    public static double getKilometerFromNauticalMiles(double value) {
        return value * Constants.KM_NM;
    }

    public static double getKilometerFromMiles(double miles) {
        return miles / Constants.KM_M;
    }

    public static double getMeterFromNauticalMiles(double value) {
        return value * Constants.METER_NM;
    }

    public static double getMilesFromNauticalMiles(double nauticalMiles) {
        return nauticalMiles * Constants.M_NM;
    }

    public static double getMilesFromKilometer(double value) {
        return value * Constants.KM_M;
    }

    /**
     * distanceBetween writes metres into distance[0]. Only the KM branch is rounded to two
     * decimals; NM and M use the unrounded kilometres. A null location, or any other unit, returns
     * 0.0. Example: 1234 m gives 1.234 km and then 1.23.
     */
    public static double getDistanceToPoi(Location myLocation, float locationLatitude, float locationLongitude, DistanceUnit unit) {
        if (myLocation != null) {
            float[] distance = new float[1];
            Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), locationLatitude, locationLongitude, distance);
            double distanceInKm = distance[0] / 1000.0;
            double newDistanceInKm = Math.round(distanceInKm * 100) / 100.0f;//Distance in KM
            if (unit == DistanceUnit.NM) {
                return getNauticalMilesFromKilometer(distanceInKm);
            } else if (unit == DistanceUnit.M) {
                return getMilesFromKilometer(distanceInKm);
            } else if (unit == DistanceUnit.KM) {
                return newDistanceInKm;
            }
        }
        return 0.0;
    }

    /**
     * Returns "0" when the speed is zero or the location is null; otherwise it returns hours and
     * floored minutes with a trailing space. Example: 10 km at 40 km/h is 0.25 h, formatted as
     * "00:15 ".
     */
    public static String getTimeToPoi(double currentSpeedInKnots, Location myLocation, float locationLatitude, float locationLongitude) {
        String formattedTime = "0";
        if (currentSpeedInKnots != 0.0) {
            if (myLocation != null) {
                double actualSpeedInKilometersPerHour = SpeedUnit.KMH.convertFromKnots(currentSpeedInKnots);

                double distanceInKilometers = Utilities.getDistanceToPoi(myLocation, locationLatitude, locationLongitude, DistanceUnit.KM);

                double timeInHours = distanceInKilometers / actualSpeedInKilometersPerHour;

                double fullHours = Math.floor(timeInHours);
                double fullMinutes = Math.floor((timeInHours - fullHours) * 60.0d);

                // The "00" pattern pads to at least two digits but does not cap them, so 125 hours
                // prints as 125.
                DecimalFormat df = new DecimalFormat("00");
                formattedTime = df.format(fullHours) + ":" + df.format(fullMinutes) + " ";
            }
        }
        return formattedTime;
    }

    /**
     * Holds the watchdog started by startTimer; it stays null until the first start.
     */
    public static Timer timer = null;

    /**
     * Schedules a single task 20000 ms ahead on the Timer's own thread. When it runs, it sets
     * connected to false, which shows the overlay through the handler.
     */
    public static void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "Keine Motorenverbindung mehr");
                Utilities.setBluetoothConnected(false);
            }
        }, 20000);
    }

    /**
     * Requires an earlier startTimer, because timer is null until then. cancel drops the pending
     * task and purge removes cancelled tasks from the queue.
     */
    public static void stopTimer() {
        timer.cancel();
        timer.purge();
    }
}
