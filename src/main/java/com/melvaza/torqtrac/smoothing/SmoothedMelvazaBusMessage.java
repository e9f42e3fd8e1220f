package com.melvaza.torqtrac.smoothing;

import android.util.Log;

import com.melvaza.torqtrac.util.Utilities;

/**
 * Wrapper for a Melvaza bus message that contains a few of the values in a {@link MelvazaBusMessage}.
 * <p>
 * This is to allow us to present Melvaza data to the user in a "smoothed" fashion, so the user is
 * more likely to be able to read and understand the values that we show, since some of them are averaged
 * over the last several messages received.
 */
public class SmoothedMelvazaBusMessage {
    /**
     * Melvaza error code that means that the engine hasn't been calibrated.
     */
    private static final int ERROR_CODE_ENGINE_NOT_CALIBRATED = 10996;

    /**
     * masterErrorCode, batteryChargeInPercent, gpsSpeedInKnots and the validity flags are copied
     * from the newest message; battery power and both ranges are averages over the buffered
     * messages.
     */
    private int masterErrorCode;
    private int batteryPowerInWatts;
    private int batteryChargeInPercent;
    private float gpsSpeedInKnots;
    private float rangeInNauticalMiles;
    private int rangeInMinutes;

    private boolean batteryChargeValid;
    private boolean gpsSpeedValid;
    private boolean rangeMilesValid;
    private boolean rangeMinutesValid;


    public int getMasterErrorCode() {
        return masterErrorCode;
    }

    public void setMasterErrorCode(int masterErrorCode) {
        this.masterErrorCode = masterErrorCode;
        // Every call also pushes the code to Utilities, so the last setter called decides the code
        // held there.
        Utilities.setErrorCode(masterErrorCode);
    }

    public int getBatteryPowerInWatts() {
        return batteryPowerInWatts;
    }

    public void setBatteryPowerInWatts(int batteryPowerInWatts) {
        this.batteryPowerInWatts = batteryPowerInWatts;
    }

    public int getBatteryChargeInPercent() {
        return batteryChargeInPercent;
    }

    public void setBatteryChargeInPercent(int batteryChargeInPercent) {
        this.batteryChargeInPercent = batteryChargeInPercent;
    }

    public float getGpsSpeedInKnots() {
        return gpsSpeedInKnots;
    }

    public void setGpsSpeedInKnots(float gpsSpeedInKnots) {
        this.gpsSpeedInKnots = gpsSpeedInKnots;
    }

    public float getRangeInNauticalMiles() {
        return rangeInNauticalMiles;
    }

    public void setRangeInNauticalMiles(float rangeInNauticalMiles) {
        this.rangeInNauticalMiles = rangeInNauticalMiles;
    }

    public int getRangeInMinutes() {
        return rangeInMinutes;
    }

    public void setRangeInMinutes(int rangeInMinutes) {
        this.rangeInMinutes = rangeInMinutes;
    }

    public boolean isBatteryChargeValid() {
        return batteryChargeValid;
    }

    public void setBatteryChargeValid(boolean batteryChargeValid) {
        this.batteryChargeValid = batteryChargeValid;
        // special case handling of battery charge valid means we should set an error code if it isn't valid
        if (!batteryChargeValid) {
            Log.d("SMTBM","Battery charge **invalid**");
            // This replaces the code that setMasterErrorCode just pushed. Passing true afterwards
            // does not put the master code back.
            Utilities.setErrorCode(ERROR_CODE_ENGINE_NOT_CALIBRATED);
        }
        else {
             Log.d("SMTBM","Battery charge valid");
        }
    }

    public boolean isGpsSpeedValid() {
        return gpsSpeedValid;
    }

    public void setGpsSpeedValid(boolean gpsSpeedValid) {
        this.gpsSpeedValid = gpsSpeedValid;
    }

    public boolean isRangeMilesValid() {
        return rangeMilesValid;
    }

    public void setRangeMilesValid(boolean rangeMilesValid) {
        this.rangeMilesValid = rangeMilesValid;
    }

    public boolean isRangeMinutesValid() {
        return rangeMinutesValid;
    }

    public void setRangeMinutesValid(boolean rangeMinutesValid) {
        this.rangeMinutesValid = rangeMinutesValid;
    }
}
