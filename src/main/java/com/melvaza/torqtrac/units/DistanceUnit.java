/*
 * Converts a distance given in nautical miles to the unit of the current constant using a
 * multiplier picked by switch, then formats it as text. A null value returns a placeholder
 * resource string instead. nextUnit walks the constants in declaration order and wraps at the end.
 */
package com.melvaza.torqtrac.units;

import com.melvaza.torqtrac.R;
import com.melvaza.torqtrac.TorqTracApplication;

import java.text.DecimalFormat;

public enum DistanceUnit {
	NM, KM, M;
	private static final float NM_TO_M = 1.1507795f;
	private static final float NM_TO_KM = 1.852f;
	/**
	 * The pattern gives no grouping and at most one fraction digit, dropping a trailing zero:
	 * 12.34 gives "12.3" and 5.0 gives "5". The decimal separator follows the default locale.
	 */
	public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("######.#");
	
	public String convertFromNauticalMilesToString(Float distanceInNauticalMiles) {
		return distanceInNauticalMiles != null ? convertFromNauticalMilesToString(distanceInNauticalMiles.doubleValue()) : TorqTracApplication.getInstance().getResources().getString(R.string.without_value);
	}

	public String convertFromNauticalMilesToString(Double distanceInNauticalMiles) {
		return distanceInNauticalMiles != null ? convertFromNauticalMilesToString(distanceInNauticalMiles.doubleValue()) : TorqTracApplication.getInstance().getResources().getString(R.string.without_value);
	}

	
	/**
	 * Taking a primitive makes the boxed overloads call here rather than themselves, because Java
	 * prefers the overload that needs no boxing.
	 */
	private String convertFromNauticalMilesToString(double distanceInNauticalMiles) {
		double distance = convertFromNauticalMiles(distanceInNauticalMiles);
		return DECIMAL_FORMAT.format(distance);
	}
	
	public double convertFromNauticalMiles(double distanceInNauticalMiles) {
		switch (this) {
			case NM:
				return distanceInNauticalMiles;
			case KM:
				return distanceInNauticalMiles * NM_TO_KM;
			case M:
				return distanceInNauticalMiles * NM_TO_M;
		}
		return -1;
	}
	
	public int getResourceIdForSign() {
		switch (this) {
			case NM:
				return R.string.unit_nautical_miles;
			case KM:
				return R.string.unit_kilometers;
			case M:
				return R.string.unit_miles;
		}
		return 0;
	}
	
	public DistanceUnit nextUnit() {
		DistanceUnit[] units = DistanceUnit.values();
		// Modulo wraps the last constant to the first: M is ordinal 2, (2 + 1) % 3 is 0, giving
		// NM.
		return units[(ordinal() + 1) % units.length];
	}
}
