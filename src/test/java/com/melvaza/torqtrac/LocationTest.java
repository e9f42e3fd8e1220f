/*
 * Feeds GPS fixes through MapTestBase.fix once MainActivity is set up. It reads the results back
 * from the TorqTracLocationManager and TripRecordingManager singletons and from a counter of local
 * broadcasts. Every fix is sent with its bearing set to 0, so the heading checked here must come
 * from the move between fixes.
 */
package com.melvaza.torqtrac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.melvaza.torqtrac.location.TorqTracLocationManager;
import com.melvaza.torqtrac.trips.TripRecordingManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** GPS fixes reach LocationReceiver and update position, heading, speed and the trip. */
public class LocationTest extends MapTestBase {

	@Test
	public void fixesUpdateLocationTripAndListeners() {
		// A one-slot array lets the anonymous receiver increment the count.
		final int[] received = new int[1];
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received[0]++;
			}
		}, new IntentFilter("LocationReceived"));
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		TripRecordingManager trip = TripRecordingManager.get();
		// Recording is started before the first fix, so both accepted fixes are expected in the
		// trip.
		trip.startTripRecording();
		TorqTracLocationManager location = TorqTracLocationManager.get();

		fix(54.0, 10.0, 5f, 10f);
		fix(54.0, 10.01, 5f, 10f);
		assertEquals(10.01, location.getCurrentGpsLocation().getLongitude(), 1e-9);
		assertEquals(90, location.getHeading(), 0.1);
		// 5 m/s is 5 × 3600 / 1852 ≈ 9.72 knots.
		assertEquals(9.72, location.getBestSpeedInKnots(), 0.01);
		assertEquals(2, trip.getTripLocations().size());
		// 0.01 degrees of longitude at 54 N is 654 m, 0.353 NM
		assertEquals(0.353, trip.getCurrentTotalDistanceInNauticalMiles(), 0.002);
		assertEquals(2, received[0]);

		// With an accuracy of 500 m the fix is dropped. Position, trip size and broadcast count
		// all stay as they were after the second fix.
		fix(55.0, 10.0, 5f, 500f);
		assertEquals(10.01, location.getCurrentGpsLocation().getLongitude(), 1e-9);
		assertEquals(2, trip.getTripLocations().size());
		assertEquals(2, received[0]);
	}

	@Test
	public void headingFollowsTheLastTwoFixes() {
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		TorqTracLocationManager location = TorqTracLocationManager.get();
		fix(54.0, 10.0, 0f, 5f);
		assertEquals(0, location.getHeading(), 0);
		// Moving due south may give 180 or -180, hence the abs.
		fix(53.99, 10.0, 0f, 5f);
		assertEquals(180, Math.abs(location.getHeading()), 0.1);
		fix(53.99, 9.99, 0f, 5f);
		assertEquals(-90, location.getHeading(), 0.1);
		fix(54.0, 9.99, 0f, 5f);
		assertEquals(0, location.getHeading(), 0.1);
	}
}
