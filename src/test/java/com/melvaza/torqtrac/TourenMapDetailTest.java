/*
 * Runs a trip recording started from the Trips tab of MainActivity and checks the live route on
 * the tab's map and on the map detail opened from it. Engine-off stretches are drawn white and
 * engine-on stretches in the orange line colour. Fix i from the base class lies i arcminutes of
 * latitude north of 54°, 10°, the same points that route builds, so fix i is i NM from the first.
 * The detail screen reads the recording through TripRecordingManager, so its buttons change the
 * same trip state as the tab.
 */
package com.melvaza.torqtrac;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.melvaza.torqtrac.trips.TripRecordingManager;
import com.melvaza.torqtrac.trips.TripState;
import com.melvaza.torqtrac.util.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The live trip map follows and drives the recording started on the Trips tab. */
public class TourenMapDetailTest extends MainScreenTestBase {

	/** Engine off (< 10 W) for two fixes, then on: both maps show a white line, then an orange one. */
	@Test
	public void liveTripMapFollowsTheSameRecording() throws InterruptedException {
		display.switchOn();
		MainActivity activity = startMain(true);
		connectDisplay();
		tapTab(activity, 2);
		tap(activity, R.id.imageButton_start);
		// The id is read while the recording runs, so the trip can be looked up after it is
		// stopped.
		long id = TripRecordingManager.get().getCurrentTripId();
		// At 0 W the engine counts as off.
		display.send(0, 80, 0, 0, 10, 100, true, false, true, true);
		idle();
		fix(0, 4);
		fix(1, 6);
		Thread.sleep(1100); // the smoother averages anew after a second of real time
		// 1200 W switches the engine on, so fix 2 is the first point after the switch.
		display.send(0, 80, 1200, 0, 10, 100, true, false, true, true);
		idle();
		fix(2, 4);
		// 3 means the orange line runs from fix 1 to fix 2: the white line's last point also
		// starts the orange one.
		assertSegments(mapOf(tripMap(activity)), 3);

		mapOf(tripMap(activity)).performClick(new LatLng(54, 10));
		// The main screen is paused and stopped before the detail is built, as when the detail
		// covers it.
		main.pause().stop();
		TourenMapDetailActivity detail = Robolectric.buildActivity(TourenMapDetailActivity.class,
				nextActivity(TourenMapDetailActivity.class)).setup().get();
		idle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tour_button_stop).getVisibility());
		// Fixes 0 to 2 span two arcminutes, which is 2 NM; the highest fix speed so far is 6 kn.
		assertEquals("2", text(detail, R.id.textView_totalDistanceValue));
		assertEquals("6", text(detail, R.id.textView_speedMaxValue));
		fix(3, 8);
		// Fix 3 adds one nautical mile and raises the maximum to 8.
		assertEquals("3", text(detail, R.id.textView_totalDistanceValue));
		assertEquals("8", text(detail, R.id.textView_speedMaxValue));
		assertSegments(mapOf(detail.getSupportFragmentManager().findFragmentById(R.id.map_container)), 4);
		tap(detail, R.id.textView_speedMaxValue);
		assertEquals("km/h", text(detail, R.id.textView_knMaxSpeedUnit));
		// 3 NM × 1.852 = 5.6 km.
		assertEquals("5.6", text(detail, R.id.textView_totalDistanceValue));

		tap(detail, R.id.tour_button_pause);
		assertEquals(TripState.PAUSED, TripRecordingManager.get().getCurrentTripState());
		tap(detail, R.id.tour_button_pause);
		assertEquals(TripState.STARTED, TripRecordingManager.get().getCurrentTripState());
		tap(detail, R.id.tour_button_stop);
		answerDialog(R.string.alert_trip_finish_message);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tour_button_start).getVisibility());
		assertEquals("--", text(detail, R.id.textView_totalDistanceValue));
		// Only fixes 1 to 3 had the engine on, which gives 2 NM with engine.
		assertEquals(2, DataManager.get().getTripForId(id).getDistanceWithEngine(), 0.01);
		assertTrue(snapshotSaved(id));
		tap(detail, R.id.closeImageButton);
		assertTrue(detail.isFinishing());
	}

	/** The engine starts while the Trips tab is paused: on resume the open segment starts anew, orange. */
	@Test
	public void engineChangeWhileTheTripMapIsPausedStartsANewSegment() throws InterruptedException {
		display.switchOn();
		MainActivity activity = startMain(true);
		connectDisplay();
		tapTab(activity, 2);
		tap(activity, R.id.imageButton_start);
		display.send(0, 80, 0, 0, 10, 100, true, false, true, true);
		idle();
		fix(0, 4);
		fix(1, 6);
		// Pausing here means the engine change and fix 2 arrive while the tab is not resumed.
		main.pause();
		Thread.sleep(1100); // the smoother averages anew after a second of real time
		display.send(0, 80, 1200, 0, 10, 100, true, false, true, true);
		idle();
		fix(2, 4);
		main.resume();
		idle();
		// After resume, the map holds the same white and orange lines as if it had stayed open.
		assertSegments(mapOf(tripMap(activity)), 3);
	}

	/** Screens recreated with their saved fragments hold one trip map, not a second beside it. */
	@Test
	public void recreatedScreensKeepOneTripMap() {
		ActivityController<TourenMapDetailActivity> detail = Robolectric.buildActivity(TourenMapDetailActivity.class).setup();
		detail.recreate();
		startMain(true);
		main.recreate();
		idle();
		assertEquals(1, detail.get().getSupportFragmentManager().getFragments().size());
		assertEquals(1, main.get().getTourenFragment().getChildFragmentManager().getFragments().size());
	}

	private void assertSegments(GoogleMap map, int points) {
		List<String> lines = new ArrayList<>();
		for (Polyline line : map.getPolylines()) {
			// Colour and points go into one string, so a failure message lists every line.
			lines.add(line.getColor() + " " + line.getPoints());
		}
		// Other lines may exist; only these two must be among them.
		assertTrue(lines.toString(), lines.contains(Color.WHITE + " " + route(0, 2)));
		assertTrue(lines.toString(), lines.contains(ContextCompat.getColor(app, R.color.orange_line) + " " + route(1, points)));
	}

	private static List<LatLng> route(int from, int to) {
		List<LatLng> points = new ArrayList<>();
		// The latitude goes through float so the expected points match points built from float
		// coordinates, because the string comparison needs equal doubles.
		for (int i = from; i < to; i++) points.add(new LatLng((float) (54 + i / 60.0), 10f));
		return points;
	}
}
