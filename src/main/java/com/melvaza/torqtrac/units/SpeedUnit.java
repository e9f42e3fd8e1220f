/*
 * Applies the same scheme to speeds: a value in knots is multiplied into the constant's unit and
 * formatted to at most one decimal, with a placeholder string for null. nextUnit cycles KN, KMH,
 * MPH, then back to KN.
 */
package com.melvaza.torqtrac.units;

import android.content.res.Resources;

import com.melvaza.torqtrac.R;
import com.melvaza.torqtrac.TorqTracApplication;

import java.text.DecimalFormat;

public enum SpeedUnit {
	KN, KMH, MPH;
	private static final float KNOTS_TO_MPH = 1.1507795f;
	private static final float KNOTS_TO_KMH = 1.852f;
	private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("######.#");

	public String convertFromKnotsToString(Float speedInKnots) {
		String speedText;
		if (speedInKnots != null) {
			double speed = convertFromKnots(speedInKnots.floatValue());
			speedText = DECIMAL_FORMAT.format(speed);
		} else {
			Resources resources = TorqTracApplication.getInstance().getResources();
			speedText = resources.getString(R.string.without_value);
		}
		return speedText;
	}
	
	public String convertFromKnotsToString(Double speedInKnots) {
		String speedText;
		if (speedInKnots != null) {
			double speed = convertFromKnots(speedInKnots.doubleValue());
			
			speedText = DECIMAL_FORMAT.format(speed);
		} else {
			Resources resources = TorqTracApplication.getInstance().getResources();
			// The application instance must already exist, since the placeholder comes from its
			// resources.
			speedText = resources.getString(R.string.without_value);
		}
		return speedText;
	}

	public double convertFromKnots(double speedInKnots) {
		switch (this) {
			case KN:
				return speedInKnots;
			case KMH:
				// KNOTS_TO_KMH is a float literal widened to double, about 1.8519999981, so 20
				// knots gives 37.03999996, shown as "37".
				return speedInKnots * KNOTS_TO_KMH;
			case MPH:
				return speedInKnots * KNOTS_TO_MPH;
		}
		// Reached only by a constant with no case above; the -1 would then be formatted like any
		// speed.
		return -1;
	}

	public int getResourceIdForSign() {
		switch (this) {
			case KN:
				return R.string.unit_knots;
			case KMH:
				return R.string.unit_kmh;
			case MPH:
				return R.string.unit_mph;
		}
		return 0;
	}

	public SpeedUnit nextUnit() {
		SpeedUnit[] units = SpeedUnit.values();
		return units[(ordinal() + 1) % units.length];
	}
}
