// Stands in for Google Play services' FusedLocationProviderApi (written from the app's callers):
// hands on to Android's LocationManager (GPS provider) and sends each fix to the PendingIntent as
// a LocationResult.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<PendingIntent, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        // Only the GPS provider's last fix is read, whereas the fused provider draws on several
        // sources.
        return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /** A new request with an equal PendingIntent replaces the earlier one. */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final PendingIntent callbackIntent) {
        removeLocationUpdates(client, callbackIntent);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Intent fillIn = new Intent();
                new LocationResult(Collections.singletonList(location)).putInto(fillIn);
                try {
                    callbackIntent.send(client.getContext(), 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    removeLocationUpdates(client, callbackIntent);
                }
            }
        };
        listeners.put(callbackIntent, listener);
        // Only the interval reaches the GPS provider; the request's priority and fastest interval
        // have no effect here, unlike in the library.
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, listener, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        LocationListener listener = listeners.remove(callbackIntent);
        if (listener != null) {
            locationManager(client).removeUpdates(listener);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
