/*
 * Checks the trip map detail screen reached from a trip's detail, and that both trip screens close
 * when given an id with no stored trip. assertValues reads the three value views and their units
 * into one string, so a mismatch shows all of them at once. The static text helper is also used by
 * SettingsActivityTest.
 */
package com.melvaza.torqtrac;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.melvaza.torqtrac.util.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trip's map detail shows its values; tapping a value or unit cycles the units. */
public class SingleTourMapDetailTest extends AppTestBase {

	@Test
	public void tappingTheTripMapShowsValuesThatCycleUnits() {
		// Average 5 kn, 3 and 1.5 NM, maximum 10 kn, one hour long; the detail screen gets only
		// the id in its IDAndName array.
		Trip trip = DataManager.get().insertTrip(5f, 3f, 1.5f, 10f, new Date(0), new Date(3600000), "Lake", 60f);
		SingleTourDetailActivity detail = Robolectric.buildActivity(SingleTourDetailActivity.class,
				new Intent(app, SingleTourDetailActivity.class).putExtra("IDAndName", new String[]{trip.getId().toString()})).setup().get();
		idle();
		Fragment tripMap = detail.getSupportFragmentManager().findFragmentById(R.id.map_container);
		final GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) tripMap.getChildFragmentManager().findFragmentById(R.id.map_tour)).getMapAsync(m -> map[0] = m);
		idle();
		map[0].performClick(new LatLng(47.6, 9.4));

		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(SingleTourMapDetailActivity.class.getName(), next.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(SingleTourMapDetailActivity.class, next).setup().get();
		// The total 4.5 NM is the sum of 3 and 1.5.
		assertValues(screen, "10", "5", "4.5", "kn", "NM");
		// A tap on any value or unit moves to the next unit: 10 kn is 18.5 km/h, 5 kn is 9.3 and
		// 4.5 NM is 8.3 km.
		screen.findViewById(R.id.textView_knSpeedAverage).performClick();
		assertValues(screen, "18.5", "9.3", "8.3", "km/h", "km");
		screen.findViewById(R.id.textView_totalDistanceValue).performClick();
		// In mph and miles, 10 kn is 11.5, 5 kn is 5.8 and 4.5 NM is 5.2; a third tap returns to
		// knots.
		assertValues(screen, "11.5", "5.8", "5.2", "mph", "mi");
		screen.findViewById(R.id.textView_speedMaxValue).performClick();
		assertValues(screen, "10", "5", "4.5", "kn", "NM");
	}

	@Test
	public void tripScreensCloseForATripThatIsNotStored() {
		// create() alone is enough here, since the screen is already finishing once it has been
		// created for id 42, which is not stored.
		assertTrue(Robolectric.buildActivity(SingleTourMapDetailActivity.class,
				new Intent(app, SingleTourMapDetailActivity.class).putExtra("ID", 42L)).create().get().isFinishing());
		assertTrue(Robolectric.buildActivity(SingleTourDetailActivity.class,
				new Intent(app, SingleTourDetailActivity.class).putExtra("IDAndName", new String[]{"42"})).create().get().isFinishing());
	}

	private static void assertValues(Activity s, String max, String avg, String total, String speedUnit, String distUnit) {
		assertEquals(max + " " + speedUnit + "|" + avg + " " + speedUnit + "|" + total + " " + distUnit,
				text(s, R.id.textView_speedMaxValue) + " " + text(s, R.id.textView_knMaxSpeedUnit) + "|"
						+ text(s, R.id.textView_speedAverageValue) + " " + text(s, R.id.textView_knSpeedAverage) + "|"
						+ text(s, R.id.textView_totalDistanceValue) + " " + text(s, R.id.textView_totalDistanceUnit));
	}

	static String text(Activity s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}
}
