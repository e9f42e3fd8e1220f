/*
 * Drives the settings screen under Robolectric and checks what it writes to the shared managers
 * and preferences, and which intents it fires. The consumption test builds a fresh activity to
 * read the seek bar back through StatisticsManager. The link test reads each started intent from
 * the application shadow in click order. The reset test follows the restart through StartActivity
 * to the connection screen. Where a test needs state, it arranges that state before setup, because
 * the screen reads the preferences and managers when it is created.
 */
package com.melvaza.torqtrac;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;

import com.melvaza.torqtrac.bluetooth.BluetoothLeService;
import com.melvaza.torqtrac.display.DisplayUnit;
import com.melvaza.torqtrac.prefs.PreferencesManager;
import com.melvaza.torqtrac.statistics.StatisticsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.melvaza.torqtrac.SingleTourMapDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings show the version, keep the consumption, link out and reset the motor connection. */
public class SettingsActivityTest extends AppTestBase {

	@Test
	public void imprintShowsVersionAndConsumptionIsSaved() {
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		String imprint = text(settings, R.id.textView_legal);
		assertTrue(imprint, imprint.startsWith("App version 1.0 (1)\n\n"));
		SeekBar seekBar = settings.findViewById(R.id.motorConsumptionSeekBar);
		// The bar runs from 0 to 15 and starts at 1 when no consumption has been set in this test.
		assertEquals(15, seekBar.getMax());
		assertEquals(1, seekBar.getProgress());
		// Moving the bar stores the value at once; the second activity built below reads it back,
		// so the value outlives the screen.
		seekBar.setProgress(7);
		assertEquals(7, StatisticsManager.get().getGasolineConsumptionInLitersPerHour());
		seekBar = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.motorConsumptionSeekBar);
		assertEquals(7, seekBar.getProgress());
		// A stored 20 lies above the bar's maximum; the bar shows 15 because a SeekBar clamps its
		// progress to its max.
		StatisticsManager.get().setGasolineConsumptionInLitersPerHour(20);
		seekBar = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.motorConsumptionSeekBar);
		assertEquals(15, seekBar.getProgress());
	}

	@Test
	public void webAndMailLinksOpenBrowserAndMailChooser() {
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.publisherWeb).performClick();
		// Started intents queue on the application shadow and each getNextStartedActivity takes
		// the oldest, so these reads must follow the click order.
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://www.vendor.example", web.getAction() + " " + web.getData());
		settings.findViewById(R.id.productionWebsite).performClick();
		assertEquals("http://www.production.example", shadowOf(app).getNextStartedActivity().getDataString());
		settings.findViewById(R.id.publisherEmail).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent travels inside the chooser as EXTRA_INTENT, and the recipient is the
		// first entry of its EXTRA_EMAIL array.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO + " mailto:", mail.getAction() + " " + mail.getData());
		assertEquals("info@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void resetForgetsTheDisplayAndRestartsTheAppAtTheConnectionScreen() throws Exception {
		// Marks the main screen as seen and stores an address other than the display's, so the
		// test can show that reset clears the first and that reconnecting replaces the second.
		PreferencesManager.get().putBoolean("MainActivitySeen", true);
		PreferencesManager.get().putString("DeviceAddress", "AA:BB:CC:DD:EE:01");
		new DisplayUnit("12:34:56:78:9A:BC").switchOn();
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		idle();
		// Opening settings on its own starts no service.
		assertNull(shadowOf(app).getNextStartedService());

		settings.get().findViewById(R.id.resetMotorConnectionButton).performClick();
		idle();
		// The flag is read with a default of true, so this check passes only if the flag is now
		// held as false.
		assertFalse(PreferencesManager.get().getBoolean("MainActivitySeen", true));
		assertEquals(BluetoothLeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(settings.get().isFinishing());
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
		// Masking keeps only these two flags, so other flags on the intent don't matter; both must
		// be set for the restart to open a fresh task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
				restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

		// Starts the restart intent by hand and destroys the old settings screen, as the cleared
		// task would.
		Robolectric.buildActivity(StartActivity.class, restart).setup();
		settings.pause().stop().destroy();
		assertEquals(ConnectionScreenActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
		assertEquals(BluetoothLeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The stored address is now the one given to the switched-on DisplayUnit, not the one
		// stored at the start.
		assertEquals("12:34:56:78:9A:BC", PreferencesManager.get().getString("DeviceAddress", null));
	}
}
