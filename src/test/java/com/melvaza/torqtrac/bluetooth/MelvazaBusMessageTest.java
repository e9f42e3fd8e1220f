/*
 * Builds messages from two raw byte arrays and checks how each field and validity flag is decoded.
 * The first array holds the main reading and the second the range; a missing second array is also
 * covered.
 */
package com.melvaza.torqtrac.bluetooth;

import com.melvaza.torqtrac.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The display's byte layout: little-endian, unsigned, flag bits, range only with DISPLAY_2. */
public class MelvazaBusMessageTest extends AppTestBase {

	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	@Test
	public void fieldsAreUnsignedLittleEndian() {
		// error 0xFFFE, charge 200, power 0x9C40, speed 0xFFFF/100, flags 0b1010 with bit 7 set
		MelvazaBusMessage m = new MelvazaBusMessage(bytes(0xFE, 0xFF, 200, 0x40, 0x9C, 0xFF, 0xFF, 0x8A),
				bytes(0x39, 0x30, 0x40, 0x9C));
		// The bytes 0xFE, 0xFF are read low byte first as 0xFFFE = 65534, not as a negative short.
		assertEquals(65534, m.getMasterErrorCode());
		assertEquals(200, m.getBatteryChargeInPercent());
		assertEquals(40000, m.getBatteryPowerInWatts());
		assertEquals(655.35f, m.getGpsSpeedInKnots(), 0.001f);
		// The range bytes 0x39, 0x30 give 12345 tenths, so 1234.5 NM.
		assertEquals(1234.5f, m.getRangeInNauticalMiles(), 0.001f);
		assertEquals(40000, m.getRangeInMinutes());
		// In flag byte 0x8A, bit 0 is clear, so charge is invalid; bit 1 is set, so speed is
		// valid; bit 2 is clear, so miles are invalid; bit 3 is set, so minutes are valid.
		assertFalse(m.batteryChargeValid());
		assertTrue(m.gpsSpeedValid());
		assertFalse(m.getRangeMilesValid());
		assertTrue(m.getRangeMinutesValid());
	}

	@Test
	public void rangeIsZeroAndInvalidBeforeFirstRangeNotification() {
		MelvazaBusMessage m = new MelvazaBusMessage(bytes(0, 0, 50, 0, 0, 0, 0, 0x05), null);
		assertTrue(m.batteryChargeValid());
		assertFalse(m.gpsSpeedValid());
		// Flags 0x05 set the miles bit, yet range stays invalid because the range array is null.
		assertFalse(m.getRangeMilesValid());
		assertFalse(m.getRangeMinutesValid());
		assertEquals(0f, m.getRangeInNauticalMiles(), 0f);
		assertEquals(0, m.getRangeInMinutes());
	}
}
