/*
 * Applies the same scheme to weights given in kilograms: a multiplier picked by switch,
 * one-decimal formatting, a placeholder for null, and nextUnit toggling between the two constants.
 */
package com.melvaza.torqtrac.units;

import com.melvaza.torqtrac.R;
import com.melvaza.torqtrac.TorqTracApplication;

import java.text.DecimalFormat;

public enum WeightUnit {
	KG, PF;
	private static final float KG_TO_PF = 2.2046225f;
	private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("######.#");

	public String convertFromKilogramsToString(Float weightInKilograms) {
		return weightInKilograms != null ? convertFromKilogramsToString(weightInKilograms.floatValue()) : TorqTracApplication.getInstance().getResources().getString(R.string.without_value);
	}

	private String convertFromKilogramsToString(float weightInKilograms) {
		double weight = convertFromKilograms(weightInKilograms);
		return DECIMAL_FORMAT.format(weight);
	}
	
	public double convertFromKilograms(double weightInKilograms) {
		switch (this) {
			case KG:
				return weightInKilograms;
			case PF:
				// For example, 10 kilograms give about 22.046 as PF, formatted as "22".
				return weightInKilograms * KG_TO_PF;
		}
		return -1;
	}
	
	public int getResourceIdForSign() {
		switch (this) {
			case KG:
				return R.string.unit_kilogramm;
			case PF:
				return R.string.unit_pounds;
		}
		return 0;
	}
	
	public WeightUnit nextUnit() {
		WeightUnit[] units = WeightUnit.values();
		// With two constants, (ordinal + 1) % 2 maps KG to PF and PF back to KG.
		return units[(ordinal() + 1) % units.length];
	}
}
