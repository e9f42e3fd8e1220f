/*
 * Converts a volume in liters to the constant's unit and formats it to at most one decimal, with a
 * placeholder string for null. With two constants, nextUnit simply toggles between them.
 */
package com.melvaza.torqtrac.units;

import com.melvaza.torqtrac.R;
import com.melvaza.torqtrac.TorqTracApplication;

import java.text.DecimalFormat;

public enum VolumeUnit {
	L, GA;
	private static final float L_TO_GA = 0.26417205f;
	private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("######.#");

	public String convertFromLitersToString(Float volumeInLiters) {
		// The Float is unboxed to float and passed to the private overload, which widens it to
		// double for convertFromLiters.
		return volumeInLiters != null ? convertFromLitersToString(volumeInLiters.floatValue()) : TorqTracApplication.getInstance().getResources().getString(R.string.without_value);
	}

	private String convertFromLitersToString(float volumeInLiters) {
		double volume = convertFromLiters(volumeInLiters);
		return DECIMAL_FORMAT.format(volume);
	}
	
	public double convertFromLiters(double volumeInLiters) {
		switch (this) {
			case L:
				return volumeInLiters;
			case GA:
				// For example, 10 liters give about 2.64 as GA, shown as "2.6".
				return volumeInLiters * L_TO_GA;
		}
		return -1;
	}
	
	public int getResourceIdForSign() {
		switch (this) {
			case L:
				return R.string.unit_liter;
			case GA:
				return R.string.unit_gallons;
		}
		return 0;
	}
	
	public VolumeUnit nextUnit() {
		VolumeUnit[] units = VolumeUnit.values();
		return units[(ordinal() + 1) % units.length];
	}
}
