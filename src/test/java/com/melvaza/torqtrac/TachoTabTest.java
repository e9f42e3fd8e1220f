/*
 * Drives the Tacho tab of MainActivity through the base class's display and GPS helpers, reading
 * both its text views and what the speedometer draws. The main test must keep its order. Values
 * appear only after the display is connected, and the range time needs a second reading after a
 * pause in real time. The unit taps change one distance unit that every group on the tab follows.
 */
package com.melvaza.torqtrac;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.melvaza.torqtrac.fragments.TachoTabFragment;
import com.melvaza.torqtrac.util.DataManager;
import com.melvaza.torqtrac.util.views.TachoSpeedoMeterView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The Tacho tab shows the display's values, cycles units and opens Settings. */
public class TachoTabTest extends MainScreenTestBase {

	@Test
	public void tachoShowsDisplayValuesCyclesUnitsAndOpensSettings() throws InterruptedException {
		display.switchOn();
		MainActivity activity = startMain(true);
		// Before the display is connected, every value shows a placeholder.
		assertValues(activity, "--", "--", "--:--");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_noHomeInfo).getVisibility());

		connectDisplay();
		// Range time has its own flag: without it only the range distance shows (and 40 min are not averaged in).
		display.send(0, 80, 1200, 5.5f, 12.3f, 40, true, true, true, false);
		idle();
		// The range time stays at --:-- while its flag is false.
		assertValues(activity, "1200", "12.3", "--:--");
		Thread.sleep(1100); // the smoother averages anew after a second of real time
		display.send(0, 80, 1200, 5.5f, 12.3f, 135, true, true, true, true);
		idle();
		// 135 minutes show as 02:15.
		assertValues(activity, "1200", "12.3", "02:15");
		assertEquals("--", text(activity, R.id.textView_trip_distance));
		// The speed 5.5 kn is drawn as whole part, decimal part and unit, followed by the
		// battery's 80 %.
		assertEquals(Arrays.asList("5", ".5", "kn", "80 %"), drawnTexts(activity));

		// Home 2 NM north; the display's 5.5 kn beat the GPS speed.
		DataManager.get().insertPOILocation("home_orange", true, "Home", 54f + 2 / 60f, 10f);
		// Home lies 2/60 of a degree of latitude north, and an arcminute of latitude is one
		// nautical mile, so the distance is 2 NM; at 5.5 kn that takes 2 / 5.5 h, about 21.8
		// minutes, shown as 00:21 with a trailing space.
		fix(0, 1);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.textView_noHomeInfo).getVisibility());
		assertEquals("2", text(activity, R.id.textView_home_distance));
		assertEquals("00:21 ", text(activity, R.id.textView_home_time));

		tap(activity, R.id.textView_unitTripDist);
		// In km the range is 12.3 × 1.852 = 22.8, home is 2 × 1.852 = 3.7, and the speed 5.5 kn
		// becomes 10.2 km/h.
		assertValues(activity, "1200", "22.8", "02:15");
		assertEquals("km", text(activity, R.id.textView_unitHomeDis));
		assertEquals("3.7", text(activity, R.id.textView_home_distance));
		assertEquals(Arrays.asList("10", ".2", "km/h", "80 %"), drawnTexts(activity));
		tap(activity, R.id.tachoUnitChangeView);
		// The next step is miles: 12.3 NM is about 14.2 mi; one more tap returns to NM.
		assertEquals("14.2", text(activity, R.id.textView_remaining_range_distance));
		assertEquals("mi", text(activity, R.id.textView_unitRemDist));
		tap(activity, R.id.textView_unitHomeDis);
		assertEquals("NM", text(activity, R.id.textView_unitTripDist));

		tapMenu(activity, R.id.action_settings);
		nextActivity(SettingsActivity.class);
	}

	@Test
	public void rangeTimeTextCountsHoursPastADay() {
		TachoTabFragment tacho = new TachoTabFragment();
		// Minutes become HH:MM with the hours not wrapped at a day: 1500 minutes is 25:00.
		assertEquals("00:00", tacho.getRangeHoursAsString(0));
		assertEquals("00:59", tacho.getRangeHoursAsString(59));
		assertEquals("01:00", tacho.getRangeHoursAsString(60));
		assertEquals("25:00", tacho.getRangeHoursAsString(1500));
	}

	@Test
	public void speedJustBelowTheNextWholeNumberShowsRoundedUp() {
		MainActivity activity = startMain(false);
		((TachoSpeedoMeterView) activity.findViewById(R.id.speedoMeterView)).setSpeedInKnots(9.96f, 20f);
		// 9.96 is rounded to 10.0 before being split, so the digits are 10 and .0.
		assertEquals(Arrays.asList("10", ".0"), drawnTexts(activity).subList(0, 2));
	}

	private static void assertValues(MainActivity activity, String power, String range, String rangeTime) {
		assertEquals(power, text(activity, R.id.textView_power_watt));
		assertEquals(range, text(activity, R.id.textView_remaining_range_distance));
		assertEquals(rangeTime, text(activity, R.id.textView_remaining_range_time));
	}

	/** What the speedometer draws: speed, its decimal digit, unit, battery charge. */
	private static List<String> drawnTexts(MainActivity activity) {
		// Only the drawText(String, float, float, Paint) overload is captured, in draw order; the
		// 320 px square bitmap just gives the view a canvas.
		final List<String> texts = new ArrayList<>();
		activity.findViewById(R.id.speedoMeterView).draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) { texts.add(text); }
		});
		return texts;
	}
}
