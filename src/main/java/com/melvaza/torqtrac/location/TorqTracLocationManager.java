/*
 * Lazily created singleton that owns the device's location state. startTrackingLocation connects a
 * Google API client, and onConnected then seeds the position from the last known fix. It also
 * registers a PendingIntent so the fused provider delivers fixes to LocationReceiver, which feeds
 * them back through setCurrentGpsLocation. Each fix shifts the previous one into lastGpsLocation,
 * and distance and heading are derived from that pair. Speed queries prefer the engine value from
 * SmoothingManager and fall back to GPS speed, while a GNSS status callback keeps the Utilities
 * location-enabled flag current.
 */
package com.melvaza.torqtrac.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.melvaza.torqtrac.TorqTracApplication;
import com.melvaza.torqtrac.smoothing.SmoothedMelvazaBusMessage;
import com.melvaza.torqtrac.smoothing.SmoothingManager;
import com.melvaza.torqtrac.units.DistanceUnit;
import com.melvaza.torqtrac.util.Utilities;

/**
 * Manages the current GPS location and provides the best available speed, preferring the
 * speed reported by the engine over the GPS speed.
 */
public class TorqTracLocationManager
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Created on the first get() call and kept afterwards; get() itself does not synchronize that
     * creation.
     */
    private static TorqTracLocationManager instance;
    private static final String TAG = TorqTracLocationManager.class.getName();

    private LocationManager locationManager;
    private GoogleApiClient googleApiClient;
    private FusedLocationProviderApi fusedLocationApi;
    private Location currentGpsLocation;
    /**
     * The fix that preceded currentGpsLocation, used with it for distance and heading; it stays
     * null until a non-null fix has been followed by another.
     */
    private Location lastGpsLocation;
    private PendingIntent locationUpdatesPendingIntent;

    public static TorqTracLocationManager get() {
        if (instance == null) {
            instance = new TorqTracLocationManager();
        }
        return instance;
    }

    private TorqTracLocationManager() {
        locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
        // Re-checks the GPS provider whenever the GNSS engine starts or stops, so the availability
        // flag follows the system setting while the app runs, not only when tracking starts.
        locationManager.registerGnssStatusCallback(new GnssStatus.Callback() {
            @Override
            public void onStarted() {
                updateGpsAvailability();
            }

            @Override
            public void onStopped() {
                updateGpsAvailability();
            }
        });
        // The client is only built here; it connects in startTrackingLocation, and location calls
        // are made from onConnected once the connection exists.
        googleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        fusedLocationApi = LocationServices.FusedLocationApi;
    }

    /**
     * Starts tracking the current position. Location Manager in combination
     * with Fused Location Provider actually do it.
     */
    public void startTrackingLocation() {
        updateGpsAvailability();
        googleApiClient.connect();
    }

    /**
     * Stops tracking the current position.
     */
    public void stopTrackingLocation() {
        // Updates are removed while the client is still connected, because the removal goes
        // through the same client that disconnect then closes.
        stopLocationUpdates();
        googleApiClient.disconnect();
    }

    /**
     * Returns the current speed either of the engine or the GPS signal, which ever is better. Engine speed has higher priority.
     * If no signal is available return 0.
     *
     * @return The current speed in knots.
     */
    public synchronized double getBestSpeedInKnots() {
        // NaN marks a missing engine speed, so a real engine reading of 0 still wins over GPS;
        // without it, a GPS fix that carries a speed is converted from metres per second, and a
        // fix without speed or no fix at all gives 0.
        float engineSpeed = getCurrentEngineSpeedInKnots();
        if (!Float.isNaN(engineSpeed)) {
            return engineSpeed;
        } else if (currentGpsLocation != null) {
            if (currentGpsLocation.hasSpeed()) {
                return Utilities.convertMetersPerSecondToKnots(currentGpsLocation.getSpeed());
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * @return The speed in knots if speed is valid otherwise NaN.
     */
    private float getCurrentEngineSpeedInKnots() {
        SmoothedMelvazaBusMessage smoothedMessage = SmoothingManager.get().getLastSmoothedMessage();
        // Uses only the most recent smoothed bus message, and only when its speed flag marks it
        // valid; otherwise NaN tells the caller to fall back to GPS.
        return smoothedMessage != null && smoothedMessage.isGpsSpeedValid() ? smoothedMessage.getGpsSpeedInKnots() : Float.NaN;
    }

    /**
     * @return The current location.
     */
    public Location getCurrentGpsLocation() {
        return currentGpsLocation;
    }

    public synchronized void setCurrentGpsLocation(Location newLocation) {
        if (lastGpsLocation != null && newLocation != null) {
            Log.d(TAG, "TTlocation last:" + lastGpsLocation.getLatitude() + "," + lastGpsLocation.getLongitude() + "; time: " + lastGpsLocation.getTime());
            Log.d(TAG, "TTlocation current:" + newLocation.getLatitude() + "," + newLocation.getLongitude() + "; time: " + newLocation.getTime());
        }
        // The old current fix becomes the last one even when the new value is null, so a null seed
        // from getLastLocation at connect time leaves no usable pair until two real fixes arrive.
        lastGpsLocation = currentGpsLocation;
        currentGpsLocation = newLocation;
    }

    public double getDistanceToLastLocationInNauticalMiles() {
        // Expects currentGpsLocation to be set, which LocationReceiver ensures by storing a
        // non-null fix just before calling this; the previous fix may still be null on the first
        // update.
        return Utilities.getDistanceToPoi(lastGpsLocation, (float) currentGpsLocation.getLatitude(),
                (float) currentGpsLocation.getLongitude(), DistanceUnit.NM);
    }

    public float getHeading() {
        if (currentGpsLocation != null && lastGpsLocation != null) {
            // Needs both fixes; with fewer it reports 0, the same value as due north.
            return (float) headingInDegrees(
                    lastGpsLocation.getLatitude(), lastGpsLocation.getLongitude(),
                    currentGpsLocation.getLatitude(), currentGpsLocation.getLongitude());
        } else {
            return 0;
        }
    }

    /**
     * Initial great-circle bearing from the first point to the second, in radians east of north,
     * via atan2 so the result lies in (-π, π]. Moving from (0,0) to (1,0) gives y = 0 and x > 0,
     * so 0 rad (north); from (0,0) to (0,1) gives x = 0 and y > 0, so π/2 (east); westward moves
     * come out negative.
     */
    private double headingInRadians(double lat1, double lon1, double lat2, double lon2) {
        double dLon = (lon2 - lon1);

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);

        return Math.atan2(y, x);
    }

    /**
     * Inputs are converted to radians first, as Math trigonometry requires, so getHeading returns
     * degrees in (-180, 180], for example -90 for due west.
     */
    private double headingInDegrees(double lat1, double lon1, double lat2, double lon2) {
        return Math.toDegrees(headingInRadians(Math.toRadians(lat1), Math.toRadians(lon1), Math.toRadians(lat2), Math.toRadians(lon2)));
    }

    /**
     * Connection to GoogleAPI established.
     */
    @Override
    public void onConnected(Bundle dataBundle) {
        // The fused provider calls need a connected client, hence the check before seeding the
        // position and requesting updates.
        if (googleApiClient.isConnected()) {
            setCurrentGpsLocation(fusedLocationApi.getLastLocation(googleApiClient));
            startLocationUpdates();
        }
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    private void startLocationUpdates() {
        // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
        // reconnect, so a repeated request replaces the earlier registration for that intent
        // instead of adding a second stream of fixes.
        Intent locationReceiverIntent = new Intent(getContext(), LocationReceiver.class);
        // FLAG_UPDATE_CURRENT : Indicates that if this PendingIntent already exists,
        // then keep it but replace its extra data with what is in this new Intent.
        locationUpdatesPendingIntent =
                PendingIntent.getBroadcast(getContext(), 1, locationReceiverIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // Asks for a fix about every 2.5 s but accepts them as often as once per second, favouring
        // GPS-level accuracy.
        LocationRequest request = LocationRequest.create().setInterval(2500).setFastestInterval(1000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        fusedLocationApi.requestLocationUpdates(googleApiClient, request, locationUpdatesPendingIntent);
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    private void stopLocationUpdates() {
        // Null means updates were never requested or were already removed, so calling stop twice,
        // or before any connection, does nothing.
        if (locationUpdatesPendingIntent != null) {
            fusedLocationApi.removeLocationUpdates(googleApiClient, locationUpdatesPendingIntent);
            locationUpdatesPendingIntent = null;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    private void updateGpsAvailability() {
        // Reflects only whether the GPS provider is enabled in settings, not whether a fix is
        // currently available.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Utilities.setLocationEnabled(false);
        } else {
            Utilities.setLocationEnabled(true);
        }
    }

    private Context getContext() {
        return TorqTracApplication.getInstance();
    }
}
