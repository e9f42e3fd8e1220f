/*
 * Runs StartApp's own start method through JUnit, so that Robolectric can host the app from a
 * plain main method. The start method walks the launch path: the splash, the screen it opens, and
 * any BluetoothLeService it asks for. It then feeds the next screen one GPS fix and one display
 * reading, printing every visible text after each step. nextActivity polls for the next started
 * activity, open builds whichever class an intent names, and show with print dumps a window's view
 * tree.
 */
package com.melvaza.torqtrac;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaza.torqtrac.bluetooth.BluetoothLeService;
import com.melvaza.torqtrac.display.DisplayUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test): runs the app in its host, Robolectric, from the
 * launcher with the display unit stand-in switched on and a simulated GPS fix, follows the
 * screens that the app opens and prints what each shows. It only does the host's part: it builds
 * the activities and the service that the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) {
		// Running under JUnit lets the Robolectric runner set up the Android environment; failures
		// go to standard error with their traces, and any failure gives exit code 1.
		Result result = new JUnitCore().run(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private Application app;

	@Test
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		DisplayUnit display = new DisplayUnit("12:34:56:78:9A:BC");
		display.switchOn();
		// GPS is enabled before any screen is built, so the screens find the provider switched on.
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		show(Robolectric.buildActivity(StartActivity.class).setup().get(), null);
		Intent next = nextActivity();
		show(open(next), null);

		Intent service;
		// Drains every queued service start; only intents naming BluetoothLeService are created
		// and started, and others are dropped.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			if (service.getComponent().getClassName().equals(BluetoothLeService.class.getName())) {
				// startCommand(0, 1) delivers the start with no flags and start id 1.
				Robolectric.buildService(BluetoothLeService.class, service).create().startCommand(0, 1);
			}
		}
		next = nextActivity();
		// null means no further screen started within five seconds, and the last step is skipped.
		if (next != null) {
			Activity main = open(next);
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(47.85);
			fix.setLongitude(11.1);
			fix.setAccuracy(5);
			fix.setSpeed(4);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(3_000_000_000L);
			shadowOf(locationManager).simulateLocation(fix);
			display.send(0, 80, 1500, 7.5f, 20.4f, 95, true, true, true, true);
			// Runs on the main looper what the fix and the display reading posted, before the
			// screen is printed.
			shadowOf(Looper.getMainLooper()).idle();
			show(main, null);
		}
	}

	private Intent nextActivity() throws InterruptedException {
		// Waits up to five seconds, idling the main looper every 20 ms so that delayed starts get
		// to run; returns null on timeout.
		long end = System.currentTimeMillis() + 5000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivity();
		}
		return next;
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		// asSubclass rejects a component that is not an Activity with a ClassCastException.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	private static void show(Activity activity, String title) {
		// The title is always null in this class, so the activity's simple class name is printed.
		System.out.println("=== " + (title != null ? title : activity.getClass().getSimpleName()));
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view hides its whole subtree, so the walk stops there.
		if (!view.isShown()) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their labels print as well; empty texts
		// are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
