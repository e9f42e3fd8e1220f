package com.melvaza.torqtrac.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvaza.torqtrac.DaoMaster;
import com.melvaza.torqtrac.DaoSession;
import com.melvaza.torqtrac.GPSLocation;
import com.melvaza.torqtrac.GPSLocationDao;
import com.melvaza.torqtrac.POILocation;
import com.melvaza.torqtrac.POILocationDao;
import com.melvaza.torqtrac.Trip;
import com.melvaza.torqtrac.TripDao;
import com.melvaza.torqtrac.prefs.PreferencesManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Process-wide owner of the database and its DAOs. createDatabaseAndOpenConnection must run first.
 * Until then the insert, update, delete and fetchAllTrips calls hit null fields.
 * getPoiLocationForId, getTripForId and fetchAllPOIObjects return null or an empty list instead.
 * fetchHomePoi returns null.
 */
public class DataManager {

	/**
	 * SQLite "offset, count" form: start at row 0 and return at most 300 rows.
	 */
	private static final String LIMIT = "0, 300";
	private static final String DB_NAME = "database.db";

	private static DataManager instance = null;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private GPSLocationDao gpsLocationDao;
	private POILocationDao poiLocationDao;
	private TripDao tripDao;
	private SQLiteDatabase db = null;
	private SQLiteOpenHelper helper = null;

	public static DataManager get() {
		if (DataManager.instance == null) {
			DataManager.instance = new DataManager();
		}
		return DataManager.instance;
	}

	public void createDatabaseAndOpenConnection(final Context ctx) {
		// The application context is used so the helper keeps no reference to an Activity.
		helper = new DaoMaster.DevOpenHelper(ctx.getApplicationContext(), DB_NAME, null);
		db = helper.getWritableDatabase();

		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		gpsLocationDao = daoSession.getGPSLocationDao();
		poiLocationDao = daoSession.getPOILocationDao();
		tripDao = daoSession.getTripDao();
	}

	////////////////////////////////////////////////////////////////////////////////////
	// GPS
	////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Insert recorded GPS data into the Database
	 * 
	 * @param latitude
	 *            Latitude in degrees
	 * @param longitude
	 *            Longitude in degrees
	 * @param timestamp
	 *            Time of recording
	 * @param tripId
	 *            ID of the related Trip
	 * @param engineOn
	 *            Engine status at time of recording
	 * @return Inserted data
	 */
	public GPSLocation insertGPSLocation(float latitude, float longitude, Date timestamp, long tripId, boolean engineOn) {
		// Ids come from a counter in preferences rather than from the table, starting at 1, so the
		// counter and the table must stay in step.
		final long gpsLocationId = getLongPreference(Constants.VALUE_GPS_POI_ID);

		GPSLocation gpsloc = new GPSLocation(gpsLocationId, engineOn, latitude, longitude, timestamp, tripId);
		gpsLocationDao.insert(gpsloc);

		// The counter advances only after the insert returns. If the insert throws, the same id is
		// handed out on the next call.
		putLongPreference(Constants.VALUE_GPS_POI_ID, gpsLocationId + 1);
		return gpsloc;
	}

	/**
	 * Delete the GPS data recorded for the given trip
	 * 
	 * @param tripId
	 *            ID of the related Trip
	 */
	public void deleteGPSLocation(Long tripId) {
		gpsLocationDao.queryBuilder().where(GPSLocationDao.Properties.TripId.eq(tripId)).buildDelete().executeDeleteWithoutDetachingEntities();
	}

	////////////////////////////////////////////////////////////////////////////////////
	// POI
	////////////////////////////////////////////////////////////////////////////////////

	public POILocation insertPOILocation(String color, Boolean isHome, String name, Float latitude, Float longitude) {
		final long poiLocationId = getLongPreference(Constants.VALUE_POI_ID);

		POILocation poiloc = new POILocation(poiLocationId, color, isHome, name, latitude, longitude);
		poiLocationDao.insert(poiloc);

		putLongPreference(Constants.VALUE_POI_ID, poiLocationId + 1);
		return poiloc;
	}

	public void updatePOILocation(POILocation poilocation) {
		poiLocationDao.update(poilocation);
	}

	/**
	 * Delete a POI from the database
	 * 
	 * @param id
	 *            ID of the POI to be deleted
	 */
	public void deletePOILocation(Long id) {
		poiLocationDao.deleteByKey(id);
	}

	/**
	 * Fetch the POI according to the ID
	 * 
	 * @param id
	 *            ID of the POI to be fetched
	 * @return Data of the POI
	 */
	public POILocation getPoiLocationForId(long id) {
		List<POILocation> list;
		if (poiLocationDao != null) {
			list = poiLocationDao.queryBuilder().where(POILocationDao.Properties.Id.eq(id)).list();
		} else {
			list = new ArrayList<POILocation>();
		}
		// Any result other than exactly one row, including an unopened database, returns null.
		return list.size() == 1 ? list.get(0) : null;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Trips
	////////////////////////////////////////////////////////////////////////////////////

	public Trip insertTrip(Float avgSpeed, Float distanceWithEngineOn, Float distanceWithEngineOff, Float maxSpeed, Date timestampStart, Date timestampEnd, String title, float durationInMin) {
		final long tripId = getLongPreference(Constants.VALUE_TRIP_ID);

		Trip trip = new Trip(tripId, avgSpeed, distanceWithEngineOn, distanceWithEngineOff, maxSpeed, timestampStart, timestampEnd, title, durationInMin);
		tripDao.insert(trip);

		putLongPreference(Constants.VALUE_TRIP_ID, tripId + 1);
		return trip;
	}

	public void updateTrip(Trip trip) {
		tripDao.update(trip);
	}

	/**
	 * Delete a trip from the database
	 * 
	 * @param id
	 *            ID of the trip to be deleted
	 */
	public void deleteTrip(Long id) {
		deleteGPSLocation(id);
		tripDao.deleteByKey(id);
	}

	/**
	 * Fetch the trip according to the ID
	 * 
	 * @param id
	 *            ID of the trip to be fetched
	 * @return Data of the trip
	 */
	public Trip getTripForId(Long id) {
		List<Trip> list = new ArrayList<Trip>();
		if (tripDao != null) {
			list = tripDao.queryBuilder().where(TripDao.Properties.Id.eq(id)).list();
		}
		return list.size() == 1 ? list.get(0) : null;
	}

	/**
	 * Fetch the finished Trips from the database, newest first
	 * 
	 * @return Cursor over the Trips
	 */
	public Cursor fetchAllTrips() {
		// Finished trips are those whose end timestamp is not "0". They come newest first, up to
		// the LIMIT of 300. The caller owns the returned Cursor and must close it.
		return db.query(tripDao.getTablename(), new String[] { "*" }, TripDao.Properties.TimestampEnd.columnName + " != ?", new String[] { "0" }, null, null, TripDao.Properties.TimestampEnd.columnName
				+ " DESC", LIMIT);
	}

	/**
	 * Fetch all recorded POIs from the database
	 * 
	 * @return List of POIs
	 */
	public List<POILocation> fetchAllPOIObjects() {
		return poiLocationDao != null ? poiLocationDao.queryBuilder().list() : new ArrayList<POILocation>();
	}
	
	public POILocation fetchHomePoi() {
		POILocation homePoi = null;
		
		try {
			// More than one home POI also gives null, as does an unopened database, through the
			// caught NullPointerException.
			List<POILocation> homePois = poiLocationDao.queryBuilder().where(POILocationDao.Properties.IsHome.eq("true")).list();
			homePoi = homePois.size() == 1 ? homePois.get(0) : null;
		} catch (NullPointerException ex) {
		}

		return homePoi;
	}

	private long getLongPreference(String identifier) {
		// A default of 1 makes the first id handed out 1.
		final long defValue = 1;
		return PreferencesManager.get().getLong(identifier, defValue);
	}

	private void putLongPreference(String identifier, long value) {
		PreferencesManager.get().putLong(identifier, value);
	}
}
