/*
 * Cycles the distance-and-speed and volume-and-weight unit pairs, then recreates UnitsManager
 * through resetStatics so that the choice is read back from preferences. It also checks how 10
 * base units convert into display strings. Distance takes three steps to come round and volume
 * takes two.
 */
package com.melvaza.torqtrac.storage;

import com.melvaza.torqtrac.AppTestBase;
import com.melvaza.torqtrac.units.DistanceUnit;
import com.melvaza.torqtrac.units.SpeedUnit;
import com.melvaza.torqtrac.units.UnitsManager;
import com.melvaza.torqtrac.units.VolumeUnit;
import com.melvaza.torqtrac.units.WeightUnit;
import com.melvaza.torqtrac.util.Utilities;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The unit pairs cycle and are read back from preferences by a new UnitsManager. */
public class UnitsManagerTest extends AppTestBase {

	@Test
	public void unitsCycleAndSurviveANewRead() throws Exception {
		UnitsManager units = UnitsManager.get();
		assertUnits(units, DistanceUnit.NM, SpeedUnit.KN, VolumeUnit.L, WeightUnit.KG);
		assertEquals("10", units.getCurrentDistanceUnit().convertFromNauticalMilesToString(10f));
		units.cycleToNextDistanceSpeedUnit();
		units.cycleToNextVolumeWeightUnit();

		resetStatics();
		units = UnitsManager.get();
		assertUnits(units, DistanceUnit.KM, SpeedUnit.KMH, VolumeUnit.GA, WeightUnit.PF);
		// 10 NM is 18.52 km, shown with one decimal as 18.5; 10 L is about 2.64 gallons, shown as
		// 2.6.
		assertEquals("18.5", units.getCurrentDistanceUnit().convertFromNauticalMilesToString(10f));
		assertEquals("2.6", units.getCurrentVolumeUnit().convertFromLitersToString(10f));
		assertEquals("22", units.getCurrentWeightUnit().convertFromKilogramsToString(10f));
		units.cycleToNextDistanceSpeedUnit();
		// The second distance step gives statute miles, so 10 NM shows as 11.5.
		assertEquals("11.5", units.getCurrentDistanceUnit().convertFromNauticalMilesToString(10f));
		units.cycleToNextDistanceSpeedUnit();
		units.cycleToNextVolumeWeightUnit();

		resetStatics();
		// A third distance step and a second volume step bring both pairs back to where they
		// started.
		assertUnits(UnitsManager.get(), DistanceUnit.NM, SpeedUnit.KN, VolumeUnit.L, WeightUnit.KG);
	}

	/** A nautical mile is 1.15078 statute miles. */
	@Test
	public void statuteAndNauticalMilesConvertBothWays() {
		// 10 × 1.15078 = 11.5078 one way, and dividing back gives 10.
		assertEquals(11.5078, Utilities.getMilesFromNauticalMiles(10), 1e-3);
		assertEquals(10, Utilities.getNauticalMilesFromMiles(11.5078), 1e-3);
	}

	private static void assertUnits(UnitsManager u, DistanceUnit d, SpeedUnit s, VolumeUnit v, WeightUnit w) {
		assertEquals(d, u.getCurrentDistanceUnit());
		assertEquals(s, u.getCurrentSpeedUnit());
		assertEquals(v, u.getCurrentVolumeUnit());
		assertEquals(w, u.getCurrentWeightUnit());
	}
}
