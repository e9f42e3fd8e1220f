package com.melvaza.torqtrac;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.melvaza.torqtrac.bluetooth.BluetoothLeService;
import com.melvaza.torqtrac.display.DisplayUnit;
import com.melvaza.torqtrac.smoothing.SmoothingManager;
import com.melvaza.torqtrac.util.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Display readings reach the Tacho tab; engine errors and link loss show. */
public class MotorDataTest extends AppTestBase {

	private final DisplayUnit display = new DisplayUnit("12:34:56:78:9A:BC");
	private MainActivity main;

	@Before
	public void connect() {
		// GPS on, display on, main screen built and the requested BluetoothLeService started by
		// hand, so each test begins with a live link.
		shadowOf((LocationManager) app.getSystemService(LocationManager.class))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		display.switchOn();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Robolectric.buildService(BluetoothLeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		idle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The texts the speedometer draws. */
	private List<String> speedometerTexts() {
		final List<String> texts = new ArrayList<>();
		// The canvas subclass records each string the view draws instead of painting it; the
		// 300×300 bitmap only gives it a surface to draw on.
		main.findViewById(R.id.speedoMeterView).draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	@Test
	public void readingShowsOnTachoTab() {
		// send returns true here. Its arguments come back on screen: 1500 as power, 12.3 as range,
		// 135 as 02:15 (minutes as hours and minutes), and 80 drawn as "80 %".
		assertTrue(display.send(0, 80, 1500, 4.2f, 12.3f, 135, true, true, true, true));
		idle();
		assertEquals("1500", text(R.id.textView_power_watt));
		assertEquals("12.3", text(R.id.textView_remaining_range_distance));
		assertEquals("02:15", text(R.id.textView_remaining_range_time));
		assertTrue(speedometerTexts().contains("80 %"));
	}

	@Test
	public void engineErrorShowsOverlayAndErrorText() {
		display.send(0, 80, 1500, 4.2f, 12.3f, 135, true, true, true, true);
		idle();
		assertEquals(View.INVISIBLE, MainActivity.errorOverlay.getVisibility());
		// The first argument is the engine error code; 10996 makes the overlay show.
		display.send(10996, 80, 1500, 4.2f, 12.3f, 135, true, true, true, true);
		idle();
		assertEquals(View.VISIBLE, MainActivity.errorOverlay.getVisibility());

		MainActivity.errorOverlay.performClick();
		ErrorHandlingActivity error = Robolectric.buildActivity(ErrorHandlingActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("Error 10996", ((TextView) error.findViewById(R.id.textView_error_title)).getText().toString());
		assertEquals(app.getString(R.string.error_cause_text_10996),
				((TextView) error.findViewById(R.id.textView_error_information)).getText().toString());
	}

	@Test
	public void readingAfterWatchdogFiredShowsAgain() {
		display.send(0, 80, 1500, 4.2f, 12.3f, 135, true, true, true, true);
		idle();
		// 20 s without a reading: the watchdog's task marks the link lost, the GATT link stays
		Utilities.stopTimer();
		Utilities.setBluetoothConnected(false);
		idle();
		assertEquals(View.VISIBLE, MainActivity.errorOverlay.getVisibility());

		// A new reading alone marks the link as up again and hides the overlay.
		display.send(0, 80, 1500, 4.2f, 12.3f, 135, true, true, true, true);
		idle();
		assertTrue(Utilities.isBluetoothConnected());
		assertEquals(View.INVISIBLE, MainActivity.errorOverlay.getVisibility());
		assertEquals("1500", text(R.id.textView_power_watt));
	}

	@Test
	public void disconnectMarksLinkLostAndClearsData() {
		display.send(0, 80, 1500, 4.2f, 12.3f, 135, true, true, true, true);
		idle();
		// Losing the link clears the last smoothed message as well as the connected flag.
		display.dropLink();
		idle();
		assertFalse(Utilities.isBluetoothConnected());
		assertNull(SmoothingManager.get().getLastSmoothedMessage());
		assertEquals(View.VISIBLE, MainActivity.errorOverlay.getVisibility());
	}
}
