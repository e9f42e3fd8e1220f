package com.melvaza.torqtrac;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.View;

import com.melvaza.torqtrac.bluetooth.BluetoothLeService;
import com.melvaza.torqtrac.display.DisplayUnit;
import com.melvaza.torqtrac.prefs.PreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The connection screen waits for the display unit, a failure retries, Settings forgets it. */
public class ConnectionTest extends AppTestBase {

	private static final String ADDRESS = "12:34:56:78:9A:BC";

	private static String name(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void firstStartConnectsAndOpensMainScreen() throws Exception {
		new DisplayUnit(ADDRESS).switchOn();
		Robolectric.buildActivity(StartActivity.class).setup();
		Intent next = waitForStartedActivity();
		ConnectionScreenActivity screen = Robolectric.buildActivity(ConnectionScreenActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.progressBar1).getVisibility());

		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(BluetoothLeService.class, service).create().startCommand(0, 1);
		idle();

		assertEquals(MainActivity.class.getName(), name(shadowOf(app).getNextStartedActivity()));
		assertTrue(screen.isFinishing());
		assertEquals(ADDRESS, PreferencesManager.get().getString("DeviceAddress", null));
	}

	@Test
	public void failedConnectionRestartsTheService() {
		PreferencesManager.get().putString("DeviceAddress", ADDRESS);
		Robolectric.buildActivity(ConnectionScreenActivity.class).setup();
		ServiceController<BluetoothLeService> service =
				Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		shadowOf(device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
		idle();

		Intent restart = shadowOf(app).getNextStartedService();
		assertEquals(BluetoothLeService.class.getName(), name(restart));
		service.withIntent(restart).startCommand(0, 2);
		assertEquals("a new connection attempt", 2, shadowOf(device).getBluetoothGatts().size());
	}

	@Test
	public void resetMotorConnectionForgetsTheDevice() throws Exception {
		PreferencesManager.get().putString("DeviceAddress", ADDRESS);
		PreferencesManager.get().putBoolean("MainActivitySeen", true);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.resetMotorConnectionButton).performClick();

		assertNull(PreferencesManager.get().getString("DeviceAddress", null));
		assertEquals(BluetoothLeService.class.getName(), name(shadowOf(app).getNextStoppedService()));
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), name(restart));
		Robolectric.buildActivity(StartActivity.class, restart).setup();
		assertEquals(ConnectionScreenActivity.class.getName(), name(waitForStartedActivity()));
	}
}
