/*
 * Feeds SmoothingManager hand-built readings and checks its smoothed message. Power and range are
 * averaged over a window that is recomputed at most once a second, and range averages use only
 * readings flagged valid. Charge comes from the newest reading, and clearing empties the window so
 * that the next reading opens a new one.
 */
package com.melvaza.torqtrac.smoothing;

import com.melvaza.torqtrac.AppTestBase;
import com.melvaza.torqtrac.bluetooth.MelvazaBusMessage;
import com.melvaza.torqtrac.util.Utilities;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Averages over the ten newest readings once a second, only valid ranges; discrete values follow the newest. */
public class SmoothingManagerTest extends AppTestBase {

	/**
	 * These are the flag bits in a reading's last byte for valid charge, range miles and range
	 * minutes.
	 */
	private static final int CHARGE = 1, MILES = 4, MINUTES = 8;

	/** A reading with charge 100 - watts / 100, range tenths of a NM, minutes and flags. */
	private static MelvazaBusMessage reading(int watts, int rangeTenths, int minutes, int flags) {
		// Charge falls as power rises, so 1300 W gives 100 - 13 = 87 %; power goes low byte first
		// into bytes 3 and 4.
		return new MelvazaBusMessage(new byte[] {0, 0, (byte) (100 - watts / 100), (byte) watts, (byte) (watts >> 8), 0, 0, (byte) flags},
				new byte[] {(byte) rangeTenths, (byte) (rangeTenths >> 8), (byte) minutes, 0});
	}

	@Test
	public void averagesTheTenNewestOncePerSecond() throws Exception {
		SmoothingManager manager = SmoothingManager.get();
		manager.addMessage(reading(100, 500, 200, 0));
		assertEquals("invalid charge: engine not calibrated", 10996, Utilities.getErrorCode());
		for (int k = 2; k <= 10; k++) {
			manager.addMessage(reading(100 * k, 500, 200, CHARGE));
		}
		SmoothedMelvazaBusMessage smoothed = manager.getLastSmoothedMessage();
		// The first reading alone made the window, so its 100 W stands until a second has passed.
		assertEquals("averages wait for the next second", 100, smoothed.getBatteryPowerInWatts());
		assertEquals(90, smoothed.getBatteryChargeInPercent());
		assertEquals(0, Utilities.getErrorCode());

		manager.addMessage(reading(1100, 110, 200, CHARGE | MILES));
		manager.addMessage(reading(1200, 100, 40, CHARGE | MILES | MINUTES));
		Thread.sleep(1100);
		manager.addMessage(reading(1300, 500, 45, CHARGE | MINUTES));
		smoothed = manager.getLastSmoothedMessage();
		// After the sleep, reading 13 closes a new window of readings 4 to 13: (400 + 1300) / 2 =
		// 850.
		assertEquals("watts of readings 4..13", 850, smoothed.getBatteryPowerInWatts());
		// Only readings 11 and 12 carry the miles bit, so the range is (11.0 + 10.0) / 2 = 10.5.
		assertEquals(10.5f, smoothed.getRangeInNauticalMiles(), 0.001f);
		assertEquals("42.5 truncated", 42, smoothed.getRangeInMinutes());
		assertTrue(smoothed.isRangeMilesValid());
		assertTrue(smoothed.isRangeMinutesValid());
		assertEquals(87, smoothed.getBatteryChargeInPercent());
		assertFalse(smoothed.isGpsSpeedValid());

		manager.clearMessages();
		assertNull(manager.getLastSmoothedMessage());
		manager.addMessage(reading(700, 500, 200, CHARGE));
		assertEquals("a new window at once, old readings gone", 700, manager.getLastSmoothedMessage().getBatteryPowerInWatts());
		assertFalse(manager.getLastSmoothedMessage().isRangeMilesValid());
	}
}
