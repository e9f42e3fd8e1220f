/*
 * Walks the main screen's Trips tab through a whole trip, using helpers inherited from
 * MainScreenTestBase. With location off, a start only raises the location dialog and leaves the
 * start button showing. Once GPS and GNSS status are on, a start shows pause and stop, two fixes
 * fill the distance and speed fields, and a fix while paused changes nothing. Stop with its
 * confirming dialog then saves the trip and a snapshot under the id read at the start, and a map
 * click opens the detail screen.
 */
package com.melvaza.torqtrac;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.melvaza.torqtrac.trips.TripRecordingManager;
import com.melvaza.torqtrac.trips.TripState;
import com.melvaza.torqtrac.util.DataManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording a trip on the Trips tab. */
public class TripRecordingTest extends MainScreenTestBase {

	@Test
	public void tripsTabRecordsPausesAndSavesATrip() {
		MainActivity activity = startMain(false);
		tapTab(activity, 2);
		tap(activity, R.id.imageButton_start);
		// Answering the disabled-location alert starts nothing, so start stays visible and stop
		// stays hidden.
		answerDialog(R.string.alert_location_services_disabled_message);
		assertButtons(activity, View.VISIBLE, View.INVISIBLE);

		// The user switches location on.
		gps(true);
		shadowOf(locationManager()).simulateGnssStatusStarted();
		idle();
		assertEquals("--", text(activity, R.id.textView_distanceTotal));
		tap(activity, R.id.imageButton_start);
		TripRecordingManager trips = TripRecordingManager.get();
		// The id is read right after the start, while this trip is current; after stop the saved
		// trip is looked up by it.
		long id = trips.getCurrentTripId();
		assertButtons(activity, View.INVISIBLE, View.VISIBLE);

		fix(0, 5);
		fix(1, 10);
		assertEquals("1", text(activity, R.id.textView_distanceTotal));
		assertEquals("1", text(activity, R.id.textView_distanceWithoutEngine));
		assertEquals("0", text(activity, R.id.textView_distanceWithEngine));
		assertEquals("10", text(activity, R.id.textView_maxSpeed));
		// Max 10 is the larger of the two fixes' second arguments and 7.5 is their mean, (5 + 10)
		// / 2.
		assertEquals("7.5", text(activity, R.id.textView_averageSpeed));

		tap(activity, R.id.imageButton_tour_pause);
		assertEquals(TripState.PAUSED, trips.getCurrentTripState());
		fix(3, 10);
		assertEquals("1", text(activity, R.id.textView_distanceTotal));
		tap(activity, R.id.imageButton_tour_pause);
		assertEquals(TripState.STARTED, trips.getCurrentTripState());

		tap(activity, R.id.imageButton_stop);
		answerDialog(R.string.alert_trip_finish_message);
		assertButtons(activity, View.VISIBLE, View.INVISIBLE);
		assertEquals("--", text(activity, R.id.textView_distanceTotal));
		Trip trip = DataManager.get().getTripForId(id);
		assertEquals(1, trip.getDistanceWithoutEngine(), 0.01);
		assertEquals(10, trip.getMaxSpeed(), 0.01);
		assertEquals(7.5, trip.getAvgSpeed(), 0.01);
		assertTrue(snapshotSaved(id));

		mapOf(tripMap(activity)).performClick(new LatLng(54, 10));
		nextActivity(TourenMapDetailActivity.class);
	}

	/**
	 * The pause button is not checked; the stop button stands for the pause-and-stop pair.
	 */
	private static void assertButtons(MainActivity activity, int start, int pauseAndStop) {
		assertEquals(start, activity.findViewById(R.id.imageButton_start).getVisibility());
		assertEquals(pauseAndStop, activity.findViewById(R.id.imageButton_stop).getVisibility());
	}
}
