package com.melvaza.torqtrac;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;

import static org.robolectric.Shadows.shadowOf;

/** Plays the GPS for the map screens. */
public abstract class MapTestBase extends AppTestBase {

	@Before
	public void locationOn() {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** The position the phone knows from before: the app takes it when it starts tracking. */
	protected void knownPosition(double lat, double lng) {
		Location known = new Location(LocationManager.GPS_PROVIDER);
		known.setLatitude(lat);
		known.setLongitude(lng);
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, known);
	}

	protected void fix(double lat, double lng, float speed, float accuracy) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setSpeed(speed);
		loc.setAccuracy(accuracy);
		loc.setBearing(0);
		sendFix(loc);
	}
}
