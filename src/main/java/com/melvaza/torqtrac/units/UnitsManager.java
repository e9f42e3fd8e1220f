/*
 * Keeps the chosen unit for distance, speed, volume and weight in a lazily created singleton. Each
 * unit is loaded from preferences on first use and saved whenever a cycle method advances it.
 * Units change in pairs, distance with speed and volume with weight. The two enums in each pair
 * have the same number of constants, so a pair that starts matched stays matched, as the defaults
 * do: NM/KN, then KM/KMH, then M/MPH, and L/KG, then GA/PF.
 */
package com.melvaza.torqtrac.units;

import com.melvaza.torqtrac.prefs.PreferencesManager;

public class UnitsManager {
	private static final String DISTANCE_UNIT_KEY = "distance_unit";
	private static final String SPEED_UNIT_KEY = "speed_unit";
	private static final String VOLUME_UNIT_KEY = "volume_unit";
	private static final String WEIGHT_UNIT_KEY = "weight_unit";

	
	private static UnitsManager instance;
	
	/**
	 * The constructor overwrites these defaults with the stored values, which fall back to the
	 * same constants.
	 */
	private DistanceUnit currentDistanceUnit = DistanceUnit.NM;
	private SpeedUnit currentSpeedUnit = SpeedUnit.KN;
	private VolumeUnit currentVolumeUnit = VolumeUnit.L;
	private WeightUnit currentWeightUnit = WeightUnit.KG;
	
	private UnitsManager() {
		PreferencesManager prefs = PreferencesManager.get();
		currentDistanceUnit = prefs.getEnum(DISTANCE_UNIT_KEY, DistanceUnit.NM);
		currentSpeedUnit = prefs.getEnum(SPEED_UNIT_KEY, SpeedUnit.KN);
		currentVolumeUnit = prefs.getEnum(VOLUME_UNIT_KEY, VolumeUnit.L);
		currentWeightUnit = prefs.getEnum(WEIGHT_UNIT_KEY, WeightUnit.KG);
	}
	
	/**
	 * The first call builds the instance and reads preferences, so PreferencesManager must be
	 * ready by then.
	 */
	public static UnitsManager get() {
		if (instance == null) {
			instance = new UnitsManager();
		}
		return instance;
	}
	
	public DistanceUnit getCurrentDistanceUnit() {
		return currentDistanceUnit;
	}
	
	public SpeedUnit getCurrentSpeedUnit() {
		return currentSpeedUnit;
	}
	
	public VolumeUnit getCurrentVolumeUnit() {
		return currentVolumeUnit;
	}
	
	public WeightUnit getCurrentWeightUnit() {
		return currentWeightUnit;
	}
	
	public void cycleToNextDistanceSpeedUnit() {
		setNextDistanceUnit();
		setNextSpeedUnit();
	}
	
	private void setNextDistanceUnit () {
		currentDistanceUnit = currentDistanceUnit.nextUnit();
		PreferencesManager.get().putEnum(DISTANCE_UNIT_KEY, currentDistanceUnit);
	}
	
	private void setNextSpeedUnit() {
		currentSpeedUnit = currentSpeedUnit.nextUnit();
		PreferencesManager.get().putEnum(SPEED_UNIT_KEY, currentSpeedUnit);
	}
	
	public void cycleToNextVolumeWeightUnit() {
		setNextVolumeUnit();
		setNextWeightUnit();
	}
	
	private void setNextVolumeUnit() {
		currentVolumeUnit = currentVolumeUnit.nextUnit();
		PreferencesManager.get().putEnum(VOLUME_UNIT_KEY, currentVolumeUnit);
	}
	
	private void setNextWeightUnit() {
		currentWeightUnit = currentWeightUnit.nextUnit();
		PreferencesManager.get().putEnum(WEIGHT_UNIT_KEY, currentWeightUnit);
	}
}
