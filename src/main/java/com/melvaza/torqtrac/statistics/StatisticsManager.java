package com.melvaza.torqtrac.statistics;

import com.melvaza.torqtrac.prefs.PreferencesManager;

/**
 * Manager class for TorqTrac Statistics (like gasoline saved, odometer, operating hours, etc.).
 */
public class StatisticsManager {

    /**
     * Constant used to store the amount of greenhouse gasses produced by one liter of gasoline.  This
     * value is in kilograms per liter.
     */
    private static final float L_TO_KG = 2.37f;

    /**
     * These keys hold running totals in preferences; renaming one resets that total to its
     * default.
     */
    private static final String VALUE_CONSUMPTION = "Consumption";
    private static final String VALUE_OPERATING_HOURS = "OperatingHours";
    private static final String VALUE_ODOMETER = "Odometer";

    /** Singleton object. */
    private static StatisticsManager instance;

    /**
     * Get the singleton instance of Statistics Manager.
     *
     * @return Statistics manager.
     */
    public static StatisticsManager get() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    /**
     * Get the gasoline consumption in liters per hour that has been configured within the settings.
     *
     * @return Gasoline consumption in liters per hour.
     */
    public int getGasolineConsumptionInLitersPerHour() {
        // default value is 1 liter per hour
        return PreferencesManager.get().getInt(VALUE_CONSUMPTION, 1);
    }

    /**
     * Set the gasoline consumption in liters per hour that has been configured within the settings.
     *
     * @param gasolineConsumptionInLitersPerHour Gasoline consumption in liters per hour.
     */
    public void setGasolineConsumptionInLitersPerHour(int gasolineConsumptionInLitersPerHour) {
        PreferencesManager.get().putInt(VALUE_CONSUMPTION, gasolineConsumptionInLitersPerHour);
    }

    /**
     * Get the total number of operating hours with the Melvaza engine running.
     *
     * @return Number of operating hours.
     */
    public float getOperatingHours() {
        return getFloatPref(VALUE_OPERATING_HOURS);
    }

    /**
     * Update the number of hours that the user has operated, given an update.
     *
     * @param toAddInMinutes Positive number of minutes to add.
     */
    public void updateOperatingHoursByTimeInMinutes(long toAddInMinutes) {
        // For example, 90 minutes add 1.5 hours.
        float timeToAdd = toAddInMinutes / 60f;
        addToFloatPref(VALUE_OPERATING_HOURS, timeToAdd);
    }

    /**
     * Get the odometer reading, in nautical miles.
     *
     * @return Odometer reading in nautical miles.
     */
    public float getOdometerInNauticalMiles() {
        return getFloatPref(VALUE_ODOMETER);
    }

    /**
     * Update the odometer by the number of nautical miles specified (as a positive number to add).
     *
     * @param toAddInNauticalMiles Number of nautical miles to add.
     */
    public void updateOdometerByDistanceInNauticalMiles(float toAddInNauticalMiles) {
        addToFloatPref(VALUE_ODOMETER, toAddInNauticalMiles);
    }

    /**
     * Get the float preference for the name specified
     */
    private float getFloatPref(String name) {
        // An unset total reads as 0.
        return PreferencesManager.get().getFloat(name, 0);
    }

    /**
     * Add the toAdd float preference to the existing value preference for the name specified
     */
    private void addToFloatPref(String name, float prefToAdd) {
        PreferencesManager prefs = PreferencesManager.get();
        float currentValue = getFloatPref(name);
        // Read-add-write with no locking; callers should not run it concurrently for the same key.
        prefs.putFloat(name, currentValue + prefToAdd);
    }

    /**
     * Get total gasoline saved (in liters) = operating hours * gasoline consumption liters per hour.
     */
    public float getSavedGasolineInLiters() {
        // For example, 2.5 h at 3 L/h gives 7.5 L.
        return getOperatingHours() * getGasolineConsumptionInLitersPerHour();
    }

    /**
     * Get total savings for greenhouse gasses (in kilograms) = operating hours * gasoline consumption
     * liters per hour * 2.37 (kg/liter conversion).
     */
    public float getSavedGreenhouseGasesInKilograms() {
        // For example, 7.5 L × 2.37 gives 17.775 kg.
        return getSavedGasolineInLiters() * L_TO_KG;
    }
}
