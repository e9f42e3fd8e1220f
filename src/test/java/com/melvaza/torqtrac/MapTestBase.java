package com.melvaza.torqtrac;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;

import static org.robolectric.Shadows.shadowOf;

/** Plays the GPS (fixes 3 s apart, over the request interval) and hands out a screen's map. */
public abstract class MapTestBase extends AppTestBase {

	private long fixes;

	@Before
	public void locationOn() {
		shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	protected LocationManager gps() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The position the phone knows from before: the app takes it when it starts tracking. */
	protected void knownPosition(double lat, double lng) {
		Location known = new Location(LocationManager.GPS_PROVIDER);
		known.setLatitude(lat);
		known.setLongitude(lng);
		shadowOf(gps()).setLastKnownLocation(LocationManager.GPS_PROVIDER, known);
	}

	protected void fix(double lat, double lng, float speed, float accuracy) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setSpeed(speed);
		loc.setAccuracy(accuracy);
		loc.setBearing(0);
		loc.setTime(System.currentTimeMillis());
		loc.setElapsedRealtimeNanos(++fixes * 3_000_000_000L);
		shadowOf(gps()).simulateLocation(loc);
		idle();
	}

	protected static GoogleMap mapOf(SupportMapFragment fragment) {
		GoogleMap[] map = new GoogleMap[1];
		fragment.getMapAsync(m -> map[0] = m);
		idle();
		return map[0];
	}
}
