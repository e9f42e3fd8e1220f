/*
 * Builds each custom view on the app context, or in a plain Activity for the speedometer. It feeds
 * each view values through its setters or layout attributes, then reads back the child TextViews,
 * progress bar, background color and scroll offset the view sets. The second test covers an
 * unknown or too-high battery level and a speedometer near standstill.
 */
package com.melvaza.torqtrac.util.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvaza.torqtrac.AppTestBase;
import com.melvaza.torqtrac.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The custom views show what the app gives them. */
public class CustomViewsTest extends AppTestBase {

	@Test
	public void viewsShowWhatTheyAreGiven() {
		CustomBatteryView battery = new CustomBatteryView(app, null);
		battery.setBatteryLevel(64);
		assertBattery(battery, "64%", 64);

		CustomTabTextView tab = new CustomTabTextView(app, null);
		tab.setText("Trips");
		TextView tabText = tab.findViewById(R.id.action_custom_title);
		assertEquals("Trips", tabText.getText().toString());
		// The tab title is drawn in white.
		assertEquals(Color.WHITE, tabText.getCurrentTextColor());

		CustomPlaceView place = new CustomPlaceView(app, null);
		place.setTitleText("Harbour");
		place.setTimeText("00:30 h");
		place.setDistanceText("2.5 NM");
		// The color is given by name: jade turns the background into #00A36C.
		place.setColorValue("jade");
		assertEquals("Harbour|00:30 h|2.5 NM", text(place, R.id.textView_placeTitle) + "|"
				+ text(place, R.id.textView_placeTime) + "|" + text(place, R.id.textView_placeDistance));
		assertEquals(Color.parseColor("#00A36C"), ((ColorDrawable) place.findViewById(R.id.relLay).getBackground()).getColor());
		// declared in a layout: the attributes show
		place = new CustomPlaceView(app, Robolectric.buildAttributeSet().addAttribute(R.attr.title, "Buoy")
				.addAttribute(R.attr.time, "00:10 h").addAttribute(R.attr.distance, "1 NM").build());
		assertEquals("Buoy|00:10 h|1 NM", text(place, R.id.textView_placeTitle) + "|"
				+ text(place, R.id.textView_placeTime) + "|" + text(place, R.id.textView_placeDistance));

		CustomSpeedometerView speedometer = speedometer();
		LinearLayout numbers = speedometer.findViewById(R.id.linLay_number_container);
		// There are 105 cells: blank cells at 2 and 103 surround the numbers 0 to 99 at cells 3 to
		// 102.
		assertEquals(105, numbers.getChildCount());
		assertEquals("|0|1|99|", text(numbers.getChildAt(2), R.id.textView_number_speedometer) + "|"
				+ text(numbers.getChildAt(3), R.id.textView_number_speedometer) + "|"
				+ text(numbers.getChildAt(4), R.id.textView_number_speedometer) + "|"
				+ text(numbers.getChildAt(102), R.id.textView_number_speedometer) + "|"
				+ text(numbers.getChildAt(103), R.id.textView_number_speedometer));
		speedometer.setSpeed(5f);
		// cells are 120 px wide: (5 + 2 + 0.21) * 120
		assertEquals(865, scroll(speedometer));
	}

	@Test
	public void unknownOrOverfullBatteryAndStandstill() {
		CustomBatteryView battery = new CustomBatteryView(app, null);
		battery.setBatteryLevel(-1);
		// An unknown level of -1 shows -% with an empty bar; 120 keeps its text, but the bar stops
		// at 100.
		assertBattery(battery, "-%", 0);
		battery.setBatteryLevel(120);
		assertBattery(battery, "120%", 100);

		CustomSpeedometerView speedometer = speedometer();
		speedometer.setSpeed(0.04f);
		// The test expects 265, below the 270 that (0.04 + 2 + 0.21) × 120 would give, so this low
		// speed is placed by a different rule than speed 5.
		assertEquals(265, scroll(speedometer));
	}

	private CustomSpeedometerView speedometer() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// as a layout inflates it
		CustomSpeedometerView speedometer = new CustomSpeedometerView(activity, null);
		// A fixed 1000 × 300 size and an idle main looper let layout run and the scroll be applied
		// before anything is read.
		activity.setContentView(speedometer, new ViewGroup.LayoutParams(1000, 300));
		idle();
		return speedometer;
	}

	private static int scroll(CustomSpeedometerView speedometer) {
		return speedometer.findViewById(R.id.horizontalScrollView_speedometer).getScrollX();
	}

	private static void assertBattery(CustomBatteryView battery, String text, int progress) {
		assertEquals(text, text(battery, R.id.textView_battery_status));
		assertEquals(progress, ((ProgressBar) battery.findViewById(R.id.progressBar_battery_level)).getProgress());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
