/*
 * Handles each location broadcast from the fused provider: it keeps only the newest fix in the
 * result and drops fixes whose accuracy radius is 500 m or more. It stores the fix in
 * TorqTracLocationManager, adds the leg distance to a running trip, pushes the best speed and tour
 * length to MainActivity, and then announces the change locally. The manager must record the fix
 * before the distance is read, because that distance is measured between its previous and current
 * fixes.
 */
package com.melvaza.torqtrac.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.LocationResult;
import com.melvaza.torqtrac.MainActivity;
import com.melvaza.torqtrac.TorqTracApplication;
import com.melvaza.torqtrac.trips.TripRecordingManager;
import com.melvaza.torqtrac.trips.TripState;

/**
 * A BroadcastReceiver registered to receive location updates from the FusedLocationApi.
 */
public class LocationReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
        if (LocationResult.hasResult(intent)) {
            LocationResult locationResult = LocationResult.extractResult(intent);
            Location location = locationResult.getLastLocation();
            // The accuracy is a radius in metres, so a fix reporting 620 m is skipped entirely and
            // the stored location, trip and speed all stay as they were.
            if (location != null && location.getAccuracy() < 500f) {
                // Ignore location updates with bad accuracy.

                TorqTracLocationManager locationManager = TorqTracLocationManager.get();
                locationManager.setCurrentGpsLocation(location);

                double distanceToLastLocation = locationManager.getDistanceToLastLocationInNauticalMiles();

                TripRecordingManager tripRecordingManager = TripRecordingManager.get();
                // Only a trip in the STARTED state receives the fix; in any other state the leg
                // distance is still computed but not used.
                if (tripRecordingManager.getCurrentTripState() == TripState.STARTED) {
                    tripRecordingManager.addLocationToTrip(location, distanceToLastLocation);
                }

                MainActivity.setSpeed(locationManager.getBestSpeedInKnots());
                MainActivity.setTourLength();

                // Sent last, so listeners that react to it read the location and speed that were
                // already updated above.
                notifyNewLocationAvailable();
            }
        }
    }

    /**
     * Send an "Intent" to all registered components saying that the GPS location changed.
     */
    private void notifyNewLocationAvailable() {
        Context context = TorqTracApplication.getInstance();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        if (localBroadcastManager != null) {
            Intent i = new Intent("LocationReceived");
            localBroadcastManager.sendBroadcast(i);
        }
    }
}
