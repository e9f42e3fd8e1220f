package com.melvaza.torqtrac;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.melvaza.torqtrac.util.Utilities;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: Robolectric keeps static fields from test to test, so the app's
 * singletons and static screen references are cleared before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private static final String[] STATIC_HOLDERS = {
			"com.melvaza.torqtrac.smoothing.SmoothingManager",
			"com.melvaza.torqtrac.trips.TripRecordingManager", "com.melvaza.torqtrac.statistics.StatisticsManager",
			"com.melvaza.torqtrac.units.UnitsManager", "com.melvaza.torqtrac.location.TorqTracLocationManager",
			"com.melvaza.torqtrac.bluetooth.BluetoothTorqTracManager", "com.melvaza.torqtrac.prefs.PreferencesManager",
			"com.melvaza.torqtrac.MainActivity", "com.melvaza.torqtrac.TourenMapDetailActivity"};

	protected Application app;
	private long fixSeconds = 100;

	@Before
	public void resetStatics() throws Exception {
		for (String name : STATIC_HOLDERS) {
			for (Field f : Class.forName(name).getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
						&& !f.getType().equals(String.class)) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		for (String flag : new String[] {"errorCode", "selectedFragment", "bluetoothEnabled", "locationEnabled", "bluetoothConnected"}) {
			Field f = Utilities.class.getDeclaredField(flag);
			f.setAccessible(true);
			f.set(null, f.getType() == int.class ? (Object) 0 : Boolean.FALSE);
		}
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	/** The link watchdog is a real Timer: cancel it so it fires in no later test. */
	@After
	public void stopWatchdog() {
		if (Utilities.timer != null) {
			Utilities.stopTimer();
			Utilities.timer = null;
		}
	}

	/** Runs the main looper (and real background tasks) until the app has asked for an activity. */
	protected Intent waitForStartedActivity() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			next = shadowOf(app).getNextStartedActivity();
		}
		return next;
	}

	protected LocationManager locationManager() {
		return app.getSystemService(LocationManager.class);
	}

	/**
	 * Sends a GPS fix 3 s after the last one: the location shadow drops fixes that come sooner
	 * than the app's 2.5 s request interval.
	 */
	protected void sendFix(Location loc) {
		fixSeconds += 3;
		loc.setTime(fixSeconds * 1000);
		loc.setElapsedRealtimeNanos(fixSeconds * 1000000000L);
		shadowOf(locationManager()).simulateLocation(loc);
		idle();
	}

	protected static GoogleMap mapOf(SupportMapFragment fragment) {
		GoogleMap[] map = new GoogleMap[1];
		fragment.getMapAsync(m -> map[0] = m);
		idle();
		return map[0];
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
