/*
 * Writes places, trips and GPS points through DataManager, then resets the app's statics and
 * reopens the database to show that they persist. It then deletes them and checks that a trip's
 * points go with it. The second test shows that ids come from per-type counters, which survive a
 * restart and are not reused after a delete.
 */
package com.melvaza.torqtrac.storage;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.melvaza.torqtrac.AppTestBase;
import com.melvaza.torqtrac.POILocation;
import com.melvaza.torqtrac.Trip;
import com.melvaza.torqtrac.util.DataManager;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Places, trips and GPS points kept in SQLite through DataManager. */
public class StorageTest extends AppTestBase {

	private static final long HOUR = 3600000L;

	@Test
	public void placesAndTripsAreStoredFetchedAndDeleted() {
		DataManager dm = DataManager.get();
		POILocation marina = dm.insertPOILocation("#ff0000", false, "Marina", 53.5f, 10.0f);
		POILocation home = dm.insertPOILocation("#00ff00", true, "Home", 53.6f, 10.1f);
		marina.setName("Harbour");
		dm.updatePOILocation(marina);

		// t0 lies 72 hours back, so every finished trip starts and ends in the past.
		long t0 = new Date().getTime() - 72 * HOUR;
		// Trips go in out of date order (middle, newest, older), so the fetch order below is not
		// the insertion order.
		Trip middle = dm.insertTrip(4f, 3f, 1f, 6f, new Date(t0 + 24 * HOUR), new Date(t0 + 25 * HOUR), "Middle", 60f);
		dm.insertTrip(4f, 3f, 1f, 6f, new Date(t0 + 48 * HOUR), new Date(t0 + 49 * HOUR), "Newest", 60f);
		Trip older = dm.insertTrip(5f, 2f, 0f, 7f, new Date(t0), new Date(t0 + HOUR), "Older", 60f);
		dm.insertTrip(null, null, null, null, new Date(), null, null, 0f); // being recorded
		dm.insertGPSLocation(53.5f, 10f, new Date(t0), older.getId(), true);
		dm.insertGPSLocation(53.6f, 10f, new Date(t0 + HOUR), older.getId(), false);
		dm.insertGPSLocation(53.5f, 10f, new Date(t0 + 24 * HOUR), middle.getId(), true);
		older.setTitle("Sunday");
		dm.updateTrip(older);

		newProcess();
		assertEquals("Harbour", dm.getPoiLocationForId(marina.getId()).getName());
		assertEquals(home.getId(), dm.fetchHomePoi().getId());
		assertEquals(2, dm.fetchAllPOIObjects().size());
		Cursor c = dm.fetchAllTrips();
		// Four trips exist but only three come back. The titles show that the unfinished trip with
		// a null end is the one left out, and that the rest come newest first.
		assertEquals(3, c.getCount());
		for (String title : new String[] {"Newest", "Middle", "Sunday"}) {
			c.moveToNext();
			// The title Sunday shows that the update made after the insert was stored.
			assertEquals(title, c.getString(c.getColumnIndex("TITLE")));
		}
		c.close();
		assertEquals(2, dm.getTripForId(older.getId()).getLocations().size());

		dm.deletePOILocation(home.getId());
		assertNull(dm.fetchHomePoi());
		assertNull(dm.getPoiLocationForId(home.getId()));
		dm.deleteTrip(older.getId());
		assertNull(dm.getTripForId(older.getId()));
		// Deleting the older trip removed its two points, while the middle trip's point stayed.
		assertEquals(0, gpsPoints(older.getId()));
		assertEquals(1, gpsPoints(middle.getId()));
	}

	/** Ids come from preference counters: distinct, never handed out again, kept across a restart. */
	@Test
	public void idCountersAdvanceAndSurviveANewProcess() {
		DataManager dm = DataManager.get();
		Date now = new Date();
		Trip first = dm.insertTrip(null, null, null, null, now, null, null, 0f);
		Trip second = dm.insertTrip(null, null, null, null, now, null, null, 0f);
		long p1 = dm.insertPOILocation("#ff0000", false, "A", 1f, 1f).getId();
		long g1 = dm.insertGPSLocation(1f, 1f, now, first.getId(), true).getId();
		long g2 = dm.insertGPSLocation(1f, 1f, now, second.getId(), true).getId();
		// Trip, place and GPS ids each count from 1 on their own.
		assertEquals(1L, (long) first.getId());
		assertEquals(2L, (long) second.getId());
		assertEquals(1L, p1);
		assertEquals(1L, g1);
		assertEquals(2L, g2);
		dm.deleteTrip(second.getId());

		newProcess();
		// Trip 2 was deleted, yet after the restart the counter goes on to 3 rather than reusing
		// 2.
		assertEquals(3L, (long) dm.insertTrip(null, null, null, null, now, null, null, 0f).getId());
		assertEquals(2L, (long) dm.insertPOILocation("#ff0000", false, "B", 2f, 2f).getId());
		assertEquals(g2 + 1, (long) dm.insertGPSLocation(1f, 1f, now, 3L, true).getId());
	}

	/** A restart: the app's singletons are gone and the database is opened afresh. */
	private void newProcess() {
		try {
			resetStatics();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// The fresh DataManager gets its connection opened on the same app context, so data
		// written before the reset is read back from the database file.
		DataManager.get().createDatabaseAndOpenConnection(app);
	}

	private long gpsPoints(long tripId) {
		// Counts rows straight from the database file, opened read-only, so the check does not go
		// through DataManager; the handle is closed in finally.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("database.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.queryNumEntries(db, "GPSLOCATION", "TRIP_ID = ?", new String[] {String.valueOf(tripId)});
		} finally {
			db.close();
		}
	}
}
