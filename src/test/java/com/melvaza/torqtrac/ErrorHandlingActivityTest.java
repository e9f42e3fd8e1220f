/*
 * Drives MainActivity through a series of states and checks, for each one, that the error overlay
 * is visible and that tapping it opens ErrorHandlingActivity with the matching title, cause and
 * remedy texts. Setup turns the GPS provider off and sets the static error code to zero. The first
 * test then adds a display, a Bluetooth link and readings one step at a time, so only one thing
 * changes between checks. assertErrorScreen both inspects and closes the error screen, so a test
 * can go on with the same MainActivity afterwards.
 */
package com.melvaza.torqtrac;

import android.app.Activity;
import android.location.LocationManager;
import android.view.View;

import com.melvaza.torqtrac.bluetooth.BluetoothLeService;
import com.melvaza.torqtrac.display.DisplayUnit;
import com.melvaza.torqtrac.util.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import static com.melvaza.torqtrac.SingleTourMapDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's error overlay opens the error screen, which explains the first problem. */
public class ErrorHandlingActivityTest extends AppTestBase {

	private final DisplayUnit display = new DisplayUnit("12:34:56:78:9A:BC");
	private ShadowLocationManager gps;
	private ActivityController<MainActivity> main;

	@Before
	public void locationOffNoEngineError() {
		Utilities.setErrorCode(0); // a static that outlives a test: a new process starts with 0
		gps = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
		// GPS stays off until the first test turns it on in its last step.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
	}

	@Test
	public void eachProblemShowsItsTitleCauseAndRemedy() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		// No display and no GPS yet.
		assertErrorScreen("10999", R.string.error_cause_text_10999, R.string.error_what_to_do_text_10999);

		main.pause().stop(); // Bluetooth is switched on while the app is away
		display.switchOn();
		// Restarting and resuming lets the screen check its state again, now with the display
		// switched on.
		main.restart().resume();
		idle();
		assertErrorScreen("10997", R.string.error_cause_text_10997, R.string.error_what_to_do_text_10997);

		connect();
		// The first argument is the engine error code, zero here. This reading and the next differ
		// only in the seventh argument, which moves the shown code from 10996 to 10998.
		display.send(0, 50, 300, 4f, 10f, 90, false, true, true, true);
		idle();
		assertErrorScreen("10996", R.string.error_cause_text_10996, R.string.error_what_to_do_text_10996);

		display.send(0, 50, 300, 4f, 10f, 90, true, true, true, true);
		idle();
		assertErrorScreen("10998", R.string.error_cause_text_10998, R.string.error_what_to_do_text_10998);

		// Once GPS is enabled and GNSS reports started, the overlay is expected to hide.
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gps.simulateGnssStatusStarted();
		idle();
		assertEquals(View.INVISIBLE, MainActivity.errorOverlay.getVisibility());
	}

	@Test
	public void engineCodeWithoutTextsShowsTheCodeOnly() {
		display.switchOn();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		connect();
		// A nonzero first argument is shown as the code itself. 42 has no cause or remedy strings,
		// so both fields are expected to be empty.
		display.send(42, 50, 300, 4f, 10f, 90, true, true, true, true);
		idle();
		assertErrorScreen("42", 0, 0);
	}

	private void connect() {
		// MainActivity must already have asked to start BluetoothLeService. Robolectric only
		// records that request, so the test creates the service and sends it one start command
		// itself.
		assertEquals(BluetoothLeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1);
		idle();
	}

	/**
	 * cause and remedy are string resource ids, or 0 when that field should be empty.
	 */
	private void assertErrorScreen(String code, int cause, int remedy) {
		assertEquals(View.VISIBLE, MainActivity.errorOverlay.getVisibility());
		MainActivity.errorOverlay.performClick();
		ActivityController<ErrorHandlingActivity> c =
				Robolectric.buildActivity(ErrorHandlingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		Activity screen = c.get();
		assertEquals("Error " + code, text(screen, R.id.textView_error_title));
		assertEquals(cause == 0 ? "" : app.getString(cause), text(screen, R.id.textView_error_information));
		assertEquals(remedy == 0 ? "" : app.getString(remedy), text(screen, R.id.textView_error_solution));
		// Closing must finish the screen. The controller is then torn down, so the next check
		// starts from a fresh ErrorHandlingActivity.
		screen.findViewById(R.id.closeImageButtonContainer).performClick();
		assertTrue(screen.isFinishing());
		c.pause().stop().destroy();
	}
}
