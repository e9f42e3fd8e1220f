package com.melvaza.torqtrac.bluetooth;

/**
 * One reading of the display unit, made from its two notifications (little-endian, unsigned).
 * DISPLAY_1 (8 bytes): 0-1 master error code, 2 battery charge %, 3-4 battery power W, 5-6 GPS
 * speed in 1/100 knot, 7 flags (bit0 charge valid, bit1 speed valid, bit2 range miles valid,
 * bit3 range minutes valid). DISPLAY_2 (4 bytes): 0-1 range in 1/10 NM, 2-3 range in minutes.
 * SmoothingManager reads the getters by reflection ("get" + field name), so keep their names.
 */
public class MelvazaBusMessage {

    private final int masterErrorCode;
    private final int batteryChargeInPercent;
    private final int batteryPowerInWatts;
    private final float gpsSpeedInKnots;
    private float rangeInNauticalMiles;
    private int rangeInMinutes;

    private final boolean batteryChargeValid;
    private final boolean gpsSpeedValid;
    private boolean rangeMilesValid;
    private boolean rangeMinutesValid;

    /**
     * @param display1 Latest DISPLAY_1 value.
     * @param display2 Latest DISPLAY_2 value, or null before the first one: range zero and invalid.
     */
    public MelvazaBusMessage(byte[] display1, byte[] display2) {
        masterErrorCode = uint16(display1, 0);
        batteryChargeInPercent = display1[2] & 0xFF;
        batteryPowerInWatts = uint16(display1, 3);
        gpsSpeedInKnots = uint16(display1, 5) / 100f;
        int flags = display1[7];
        batteryChargeValid = (flags & 0x01) != 0;
        gpsSpeedValid = (flags & 0x02) != 0;
        if (display2 != null) {
            rangeInNauticalMiles = uint16(display2, 0) / 10f;
            rangeInMinutes = uint16(display2, 2);
            rangeMilesValid = (flags & 0x04) != 0;
            rangeMinutesValid = (flags & 0x08) != 0;
        }
    }

    private static int uint16(byte[] value, int offset) {
        return (value[offset] & 0xFF) | (value[offset + 1] & 0xFF) << 8;
    }

    public int getMasterErrorCode() {
        return masterErrorCode;
    }

    public int getBatteryChargeInPercent() {
        return batteryChargeInPercent;
    }

    public int getBatteryPowerInWatts() {
        return batteryPowerInWatts;
    }

    public float getGpsSpeedInKnots() {
        return gpsSpeedInKnots;
    }

    public float getRangeInNauticalMiles() {
        return rangeInNauticalMiles;
    }

    public int getRangeInMinutes() {
        return rangeInMinutes;
    }

    public boolean batteryChargeValid() {
        return batteryChargeValid;
    }

    public boolean gpsSpeedValid() {
        return gpsSpeedValid;
    }

    public boolean getRangeMilesValid() {
        return rangeMilesValid;
    }

    public boolean getRangeMinutesValid() {
        return rangeMinutesValid;
    }
}
