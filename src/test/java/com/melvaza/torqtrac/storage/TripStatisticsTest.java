/*
 * Runs TripRecordingManager with SmoothingManager readings and DataManager rows, then checks
 * StatisticsManager and the saved Trip. A fix counts with or without the engine according to the
 * reading held when it is added, and its distance is the number passed with it. newProcess resets
 * statics and reopens the database. The recording tests use it to show what a restart restores,
 * and that a saved trip leaves nothing behind.
 */
package com.melvaza.torqtrac.storage;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.melvaza.torqtrac.AppTestBase;
import com.melvaza.torqtrac.Trip;
import com.melvaza.torqtrac.bluetooth.MelvazaBusMessage;
import com.melvaza.torqtrac.smoothing.SmoothingManager;
import com.melvaza.torqtrac.statistics.StatisticsManager;
import com.melvaza.torqtrac.trips.TripRecordingManager;
import com.melvaza.torqtrac.trips.TripState;
import com.melvaza.torqtrac.util.DataManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Statistics from saved trips; a trip being recorded outlives the process. */
public class TripStatisticsTest extends AppTestBase {

	@Test
	public void savedTripsAddEngineDistanceAndHoursAndSavingsFollowConsumption() {
		StatisticsManager stats = StatisticsManager.get();
		stats.setGasolineConsumptionInLitersPerHour(4);
		TripRecordingManager trips = TripRecordingManager.get();
		for (int i = 0; i < 2; i++) {
			trips.startTripRecording();
			// a fix recorded 30 minutes ago with the engine running
			DataManager.get().insertGPSLocation(53.5f, 10f, new Date(new Date().getTime() - 1800000), trips.getCurrentTripId(), true);
			SmoothingManager.get().addMessage(message(500, 450));
			trips.addLocationToTrip(fix(), 2.5);
			SmoothingManager.get().clearMessages();
			// With the readings cleared, this 1.0 counts without the engine, so the odometer adds
			// only 2 × 2.5 = 5.
			trips.addLocationToTrip(fix(), 1.0);
			trips.stopAndSaveRecordedTrip();
		}
		assertEquals(5f, stats.getOdometerInNauticalMiles(), 1e-4);
		assertEquals(1f, stats.getOperatingHours(), 1e-4);
		// Saved gasoline is operating hours times consumption, 1 × 4 L; greenhouse gases are 2.37
		// kg per liter saved, so 4 × 2.37 = 9.48.
		assertEquals(4f, stats.getSavedGasolineInLiters(), 1e-4);
		assertEquals(9.48f, stats.getSavedGreenhouseGasesInKilograms(), 1e-3);
		stats.setGasolineConsumptionInLitersPerHour(10);
		// Savings follow the consumption set now, so raising it to 10 gives 10 L at once.
		assertEquals(10f, stats.getSavedGasolineInLiters(), 1e-4);
	}

	/** Instrumented, the trip timer reads the host's clock, which idleFor moves on. */
	@Test
	@Config(instrumentedPackages = "com.melvaza.torqtrac.trips")
	public void aTripBeingRecordedSurvivesTheProcessAndStopsClean() throws Exception {
		TripRecordingManager trips = TripRecordingManager.get();
		trips.startTripRecording();
		long id = trips.getCurrentTripId();
		SmoothingManager.get().addMessage(message(500, 600));
		trips.addLocationToTrip(fix(), 1.5);
		minutesPass(5);
		trips.pauseTripRecording();
		minutesPass(10);

		newProcess();
		trips = TripRecordingManager.get();
		assertEquals(TripState.PAUSED, trips.getCurrentTripState());
		assertEquals(id, trips.getCurrentTripId());
		assertEquals(1.5, trips.getCurrentDistanceWithEngineInNauticalMiles(), 1e-9);
		assertEquals(6, trips.getCurrentMaxSpeedInKnots(), 1e-6);
		assertEquals(1, trips.getTripLocations().size());
		trips.resumeTripRecording();
		SmoothingManager.get().addMessage(message(0, 200));
		trips.addLocationToTrip(fix(), 0.5);
		minutesPass(3);
		trips.stopAndSaveRecordedTrip();

		Trip trip = DataManager.get().getTripForId(id);
		// Only running time counts: 5 + 3 = 8 minutes, with the 10 paused minutes left out.
		assertEquals(8f, trip.getDurationInMin(), 0);
		assertEquals(1.5f, trip.getDistanceWithEngine(), 1e-6);
		assertEquals(0.5f, trip.getDistanceWithoutEngine(), 1e-6);
		// Average speed here is the mean of the two readings, (6 + 2) / 2 = 4, not 2 NM over 8
		// minutes.
		assertEquals(4f, trip.getAvgSpeed(), 1e-6);
		assertEquals(6f, trip.getMaxSpeed(), 1e-6);
		assertTrue(trip.getTimestampEnd() != null);
		newProcess();
		assertFalse(TripRecordingManager.get().isRecording());
		assertEquals(0, TripRecordingManager.get().getCurrentTripId());
		assertTrue(TripRecordingManager.get().getTripLocations().isEmpty());
	}

	@Test
	public void aRecordingWhoseTripRowIsGoneRestoresWithoutPoints() throws Exception {
		TripRecordingManager trips = TripRecordingManager.get();
		trips.startTripRecording();
		trips.addLocationToTrip(fix(), 1.0);
		DataManager.get().deleteTrip(trips.getCurrentTripId());

		newProcess();
		// The recording itself comes back even though its row was deleted, but its points do not.
		assertTrue(TripRecordingManager.get().isRecording());
		assertTrue(TripRecordingManager.get().getTripLocations().isEmpty());
	}

	/** A display reading: power in W, speed in 1/100 knot, charge and speed valid. */
	private static MelvazaBusMessage message(int watts, int centiKnots) {
		// Bytes 3–4 hold watts and bytes 5–6 hold speed, low byte first; flags 3 mark charge and
		// speed valid.
		return new MelvazaBusMessage(new byte[] {0, 0, 80, (byte) watts, (byte) (watts >> 8),
				(byte) centiKnots, (byte) (centiKnots >> 8), 3}, null);
	}

	private static Location fix() {
		// Every fix is at the same place, so only the distance passed with it moves the totals.
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(53.5);
		loc.setLongitude(10.0);
		return loc;
	}

	private static void minutesPass(int minutes) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
	}

	private void newProcess() throws Exception {
		resetStatics();
		DataManager.get().createDatabaseAndOpenConnection(app);
	}
}
