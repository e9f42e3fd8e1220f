/*
 * Walks one trip from the list into its detail screen. It checks the figures in the unit chosen
 * beforehand, the route drawn on the embedded map, the map tap into the map detail, and sharing a
 * picture of the screen. All data goes through DataManager before any activity is built. Each next
 * screen is built from the intent that the previous one started.
 */
package com.melvaza.torqtrac;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.melvaza.torqtrac.units.UnitsManager;
import com.melvaza.torqtrac.util.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A trip opened from the list shows its values and route; map tap and share. */
public class SingleTourDetailTest extends AppTestBase {

	private SingleTourDetailActivity activity;

	/**
	 * Joins a value view and its unit view with one space, as in "13 km/h".
	 */
	private String shown(int value, int unit) {
		return ((TextView) activity.findViewById(value)).getText() + " " + ((TextView) activity.findViewById(unit)).getText();
	}

	@Test
	public void valuesMapTapAndShare() {
		// Average 5 kn, 3 NM with and 1 NM without engine; TourListTest.trip always sets the
		// maximum to 7 kn.
		Trip trip = TourListTest.trip(6, 5f, 3f, 1f, 60, "lake run");
		for (int i = 0; i < 3; i++) {
			DataManager.get().insertGPSLocation(47.5f + i * 0.01f, 8.5f, new Date(), trip.getId(), i > 0);
		}
		// From knots, one step gives km/h: 7 kn × 1.852 = 12.96, shown as 13; 5 kn gives 9.3; 3, 1
		// and 4 NM give 5.6, 1.9 and 7.4 km.
		UnitsManager.get().cycleToNextDistanceSpeedUnit();

		// the user taps the trip in the list
		TourListActivity list = Robolectric.buildActivity(TourListActivity.class).setup().get();
		idle();
		TourListTest.row(list, 0).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		activity = Robolectric.buildActivity(SingleTourDetailActivity.class, open).setup().get();
		idle();

		// The stored title "lake run" shows with each word capitalised.
		assertEquals("Lake Run", activity.getSupportActionBar().getTitle());
		assertEquals("13 km/h", shown(R.id.textView_maxSpeed, R.id.textView_knMaxSpeed));
		assertEquals("9.3 km/h", shown(R.id.textView_averageSpeed, R.id.textView_knAverageSpeed));
		assertEquals("5.6 km", shown(R.id.textView_distanceWithEngine, R.id.textView_nmWith));
		assertEquals("1.9 km", shown(R.id.textView_distanceWithoutEngine, R.id.textView_nmWithout));
		assertEquals("7.4 km", shown(R.id.textView_distanceTotal, R.id.textView_nmTotal));

		// the route is drawn; tapping the map opens the trip's map detail
		Fragment tripMap = activity.getSupportFragmentManager().findFragmentById(R.id.map_container);
		// A one-element array lets the async callback hand the map out of the lambda.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) tripMap.getChildFragmentManager().findFragmentById(R.id.map_tour)).getMapAsync(m -> map[0] = m);
		idle();
		assertFalse(map[0].getPolylines().isEmpty());
		map[0].performClick(new LatLng(47.5, 8.5));
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(SingleTourMapDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The map detail learns which trip to show from the long extra "ID".
		assertEquals((long) trip.getId(), detail.getLongExtra("ID", -1));

		// share: the picture is saved and offered through the file provider
		shadowOf(activity).clickMenuItem(R.id.action_share);
		idle();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.torqtracFileProvider", uri.getAuthority());
		// The picture file is named from "tour" and the trip title as stored, not the capitalised
		// form.
		File file = new File(Environment.getExternalStorageDirectory(), "com.melvaza.torqtrac/tourlake run.png");
		assertTrue(file.exists());
		// The picture has the root view's width, so it covers the whole screen width.
		assertEquals(activity.findViewById(R.id.rootView).getWidth(), BitmapFactory.decodeFile(file.getPath()).getWidth());
		assertEquals(file.getName(), uri.getLastPathSegment());
	}
}
