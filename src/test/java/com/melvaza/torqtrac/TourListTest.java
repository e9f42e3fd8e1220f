/*
 * Tests the trip list screen over trips inserted straight into DataManager: row texts and
 * snapshots, the odometer and savings totals with their unit taps, renaming and deleting in edit
 * mode, and the empty view. SingleTourDetailTest also uses trip and row, so both screens work on
 * data inserted the same way. Rows are read by laying the RecyclerView out by hand, and the list
 * puts the newest trip first.
 */
package com.melvaza.torqtrac;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaza.torqtrac.statistics.StatisticsManager;
import com.melvaza.torqtrac.util.DataManager;
import com.melvaza.torqtrac.util.views.BitmapUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The list of saved trips, its totals, renaming, deleting and the empty view. */
public class TourListTest extends AppTestBase {

	/**
	 * Starts on day 3 of the month at 10:00, with months counted from 0 as in GregorianCalendar,
	 * and ends the given minutes later; the maximum speed is always 7 kn.
	 */
	static Trip trip(int month, float avgSpeed, float withEngine, float withoutEngine, float minutes, String title) {
		Date start = new GregorianCalendar(2024, month, 3, 10, 0).getTime();
		Date end = new Date(start.getTime() + (long) (minutes * 60000));
		return DataManager.get().insertTrip(avgSpeed, withEngine, withoutEngine, 7f, start, end, title, minutes);
	}

	private TourListActivity activity;

	/**
	 * Builds a new list screen over the current data; call it again after changing the store.
	 */
	private void open() {
		activity = Robolectric.buildActivity(TourListActivity.class).setup().get();
		idle();
	}

	/**
	 * Joins the texts of several views with single spaces, for example value and unit as "14 NM".
	 */
	private String text(int... ids) {
		String s = "";
		for (int id : ids) {
			s += " " + ((TextView) activity.findViewById(id)).getText();
		}
		return s.trim();
	}

	/** Row i of the list, laid out at 480 x 2000 px. */
	static View row(TourListActivity a, int i) {
		RecyclerView list = (RecyclerView) a.findViewById(R.id.listView_touren);
		// Exact measure and layout make the RecyclerView create its child views; before this it
		// has none.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// i is a child index, which equals the item position while the list has not scrolled.
		return list.getChildAt(i);
	}

	private String rowText(int i, int id) {
		return ((TextView) row(activity, i).findViewById(id)).getText().toString();
	}

	@Test
	public void tripsTotalsRenameAndDelete() {
		// Older trip: 3 + 1 = 4 NM in 90 minutes at 4.5 kn, with no title; newer trip: 10 NM in 45
		// minutes at 10 kn.
		Trip older = trip(4, 4.5f, 3f, 1f, 90, null);
		Trip newer = trip(5, 10f, 10f, 0f, 45, "Lake run");
		// The snapshot is found by the name "tour" plus the trip id, so only the newer row gets a
		// picture, 40 px wide.
		BitmapUtils.saveToFileInScreenshotsDirectory(app, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "tour" + newer.getId() + ".png");
		StatisticsManager.get().updateOdometerByDistanceInNauticalMiles(14f);
		// 600 minutes count as 10 operating hours.
		StatisticsManager.get().updateOperatingHoursByTimeInMinutes(600);
		open();

		assertEquals(2, ((RecyclerView) activity.findViewById(R.id.listView_touren)).getAdapter().getItemCount());
		// Row 0 is the newer trip, since the list puts the newest first.
		assertEquals("Lake run", rowText(0, R.id.textView_title));
		assertEquals("03.06.2024 / 00:45 h / 10 NM / \u00D8 10 kn", rowText(0, R.id.textView_time_speed_distance));
		assertEquals(40, ((BitmapDrawable) ((ImageView) row(activity, 0).findViewById(R.id.imageView_tour)).getDrawable()).getBitmap().getWidth());
		assertNull(((ImageView) row(activity, 1).findViewById(R.id.imageView_tour)).getDrawable());
		// A trip without a title shows as "New trip".
		assertEquals("New trip", rowText(1, R.id.textView_title));
		assertEquals("03.05.2024 / 01:30 h / 4 NM / \u00D8 4.5 kn", rowText(1, R.id.textView_time_speed_distance));

		// 14 NM, 10 h at 1 l/h: 10 l and 23.7 kg saved; each group cycles its units on a tap
		assertEquals("14 NM", text(R.id.textView_odometer_value, R.id.textView_odometer_unit));
		assertEquals("10 l", text(R.id.textView_gasoline, R.id.textviewGasolineUnit));
		assertEquals("23.7 kg", text(R.id.textView_greenhouseGases, R.id.textviewGreenHouseUnit));
		activity.findViewById(R.id.textView_odometer_value).performClick();
		// One tap switches every distance to km: 14 × 1.852 = 25.9 km, and the older row's 4 NM
		// and 4.5 kn become 7.4 km and 8.3 km/h.
		assertEquals("25.9 km", text(R.id.textView_odometer_value, R.id.textView_odometer_unit));
		assertEquals("03.05.2024 / 01:30 h / 7.4 km / \u00D8 8.3 km/h", rowText(1, R.id.textView_time_speed_distance));
		activity.findViewById(R.id.greenHouseContainer).performClick();
		// 10 l is about 2.6 US gallons and 23.7 kg is about 52.2 lb.
		assertEquals("2.6 gal", text(R.id.textView_gasoline, R.id.textviewGasolineUnit));
		assertEquals("52.2 lbs", text(R.id.textView_greenhouseGases, R.id.textviewGreenHouseUnit));

		// edit mode: type a new title into the older trip's row, finish with the check button
		activity.findViewById(R.id.editImageButton).performClick();
		assertEquals("Edit trips", text(R.id.toolbarTitle));
		EditText edit = (EditText) row(activity, 1).findViewById(R.id.listItemEditText);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.setText("Evening run");
		activity.findViewById(R.id.checkImageButton).performClick();
		// The new title is stored and shown in capitals.
		assertEquals("EVENING RUN", rowText(1, R.id.textView_title));
		assertEquals("EVENING RUN", DataManager.get().getTripForId(older.getId()).getTitle());

		// delete asks first, then removes the trip
		activity.findViewById(R.id.editImageButton).performClick();
		row(activity, 1).findViewById(R.id.deleteImage).performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The question quotes the trip's current title.
		assertEquals("Do you really want to delete the trip \"EVENING RUN\"?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button removes the trip from the store and its row from the adapter.
		assertNull(DataManager.get().getTripForId(older.getId()));
		assertEquals(1, ((RecyclerView) activity.findViewById(R.id.listView_touren)).getAdapter().getItemCount());
	}

	@Test
	public void emptyViewWithoutTripsAndAfterDeletingTheLast() {
		open();
		// With no trips, the empty container shows and both the list and the edit button are
		// hidden.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noTourContainer).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.listView_touren).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.editImageButton).getVisibility());

		trip(1, 5f, 2f, 0f, 30, "Only");
		// Month 2 makes this the newer trip, so it is row 0 and is deleted first.
		Trip pictured = trip(2, 5f, 2f, 0f, 30, "Pictured");
		BitmapUtils.saveToFileInScreenshotsDirectory(app, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "tour" + pictured.getId() + ".png");
		open();
		activity.findViewById(R.id.editImageButton).performClick();
		// Deletes row 0 twice, confirming the dialog each time; left is the number of trips that
		// remain after each step.
		for (int left = 1; left >= 0; left--) {
			row(activity, 0).findViewById(R.id.deleteImage).performClick();
			idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			if (left == 1) {
				// the row that showed the deleted trip's snapshot now shows a trip without one
				assertNull(((ImageView) row(activity, 0).findViewById(R.id.imageView_tour)).getDrawable());
			}
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noTourContainer).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.listView_touren).getVisibility());
		// Deleting the last trip also brings the toolbar title back from "Edit trips".
		assertEquals("All trips", text(R.id.toolbarTitle));
	}
}
