package com.melvaza.torqtrac;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.melvaza.torqtrac.bluetooth.BluetoothLeService;
import com.melvaza.torqtrac.display.DisplayUnit;
import com.melvaza.torqtrac.util.Utilities;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user's steps on the main screen and the trip screens, with the GPS and display stand-ins. */
public abstract class MainScreenTestBase extends AppTestBase {

	protected final DisplayUnit display = new DisplayUnit("12:34:56:78:9A:BC");
	protected ActivityController<MainActivity> main;

	/**
	 * GPS state is set before the activity is built, so MainActivity sees it from the start.
	 */
	protected MainActivity startMain(boolean gpsOn) {
		gps(gpsOn);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return main.get();
	}

	protected void gps(boolean on) {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	/** The host starts the service that the scanner asked for; the display accepts the link. */
	protected void connectDisplay() {
		// Takes the next started-service intent. The start command is sent by hand because
		// Robolectric only records the request.
		Robolectric.buildService(BluetoothLeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		idle();
		assertTrue(Utilities.isBluetoothConnected());
	}

	/** A GPS fix at 10° E, arcMinutes (about NM) north of 54° N. */
	protected void fix(double arcMinutes, double knots) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		// One arc minute of latitude is about one nautical mile; arcMinutes 30 puts the fix at
		// 54.5 N.
		loc.setLatitude(54 + arcMinutes / 60);
		loc.setLongitude(10);
		loc.setAccuracy(5);
		// Knots to metres per second: 10 kn is 10 × 1852 / 3600 ≈ 5.14 m/s.
		loc.setSpeed((float) (knots * 1852 / 3600));
		sendFix(loc);
	}

	protected static void tap(View view) {
		// performClick returns false when the view has no click listener, so a control that does
		// nothing fails here.
		assertTrue(view.performClick());
		idle();
	}

	protected static void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void tapTab(MainActivity activity, int position) {
		// The custom view is the content inside a tab; its parent is the tab view that handles the
		// click.
		tap((View) ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).getCustomView().getParent());
	}

	protected static void tapMenu(Activity activity, int itemId) {
		// performIdentifierAction returns false when the id is not in the menu or the item was not
		// handled.
		assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0));
		idle();
	}

	protected Intent nextActivity(Class<?> expected) {
		// Takes the next started activity off the queue, so each call checks a different start.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Checks the message of the dialog shown now and presses its first button. */
	protected void answerDialog(int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	protected boolean snapshotSaved(long tripId) {
		// Snapshot path: external storage, then the package name, then tour<tripId>.png.
		return new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/tour" + tripId + ".png").isFile();
	}

	protected static Fragment tripMap(MainActivity activity) {
		// The trip map is a child fragment of the Trips tab's fragment; the other mapOf is then
		// given the map fragment nested inside it.
		return activity.getTourenFragment().getChildFragmentManager().findFragmentById(R.id.map_container);
	}

	protected static GoogleMap mapOf(Fragment tripMap) {
		return mapOf((SupportMapFragment) tripMap.getChildFragmentManager().findFragmentById(R.id.map_tour));
	}
}
