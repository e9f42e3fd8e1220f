/*
 * Checks where the splash screen forwards on the first and on later starts, and that on a device
 * without Bluetooth LE it shows a warning and stays open.
 */
package com.melvaza.torqtrac;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.melvaza.torqtrac.prefs.PreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The splash forwards to the connection or main screen, or warns without BLE. */
public class StartActivityTest extends AppTestBase {

	@Test
	public void firstStartOpensConnectionScreen() throws Exception {
		Robolectric.buildActivity(StartActivity.class).setup();
		Intent next = waitForStartedActivity();
		assertEquals(ConnectionScreenActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void laterStartOpensMainScreen() throws Exception {
		// The flag that the main screen was seen once makes the splash pick the main screen over
		// the connection screen.
		PreferencesManager.get().putBoolean("MainActivitySeen", true);
		Robolectric.buildActivity(StartActivity.class).setup();
		Intent next = waitForStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void withoutBleTheWarningShowsAndWaitsForTheUser() throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(app.getString(R.string.ble_not_supported), shadowOf(dialog).getMessage().toString());
		// A second of real time passes and queued work then runs, so a forward delayed within that
		// span would show up as a started activity.
		Thread.sleep(1000);
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}
}
