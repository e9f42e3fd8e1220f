/*
 * Maps GPSLocation entities to rows of the GPSLOCATION table for greenDAO. Properties gives each
 * field an ordinal that is also its column index, and createTable lays the columns out in that
 * order. bindValues writes an entity into a statement at ordinal plus one, and the two readEntity
 * methods read it back from a cursor at offset plus ordinal. _queryTrip_Locations lists one trip's
 * locations, newest first, using a query built once and then reused.
 */
package com.melvaza.torqtrac;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

/**
 * DAO for table "GPSLOCATION".
 *
 */
public class GPSLocationDao extends AbstractDao<GPSLocation, Long> {

    public static final String TABLENAME = "GPSLOCATION";

    /**
     * Properties of entity GPSLocation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only primary-key property and maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property EngineRunning = new Property(1, Boolean.class, "engineRunning", false, "ENGINE_RUNNING");
        public final static Property Latitude = new Property(2, Float.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(3, Float.class, "longitude", false, "LONGITUDE");
        public final static Property Timestamp = new Property(4, Date.class, "timestamp", false, "TIMESTAMP");
        /**
         * TripId uses a primitive long, so it can never be null, which matches TRIP_ID NOT NULL.
         */
        public final static Property TripId = new Property(5, long.class, "tripId", false, "TRIP_ID");
    }

    /**
     * Built lazily on the first call to _queryTrip_Locations and shared by later calls.
     */
    private Query<GPSLocation> trip_LocationsQuery;

    public GPSLocationDao(DaoConfig config) {
        super(config);
    }

    public GPSLocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, calling this when the table already exists does nothing instead of
        // failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id INTEGER PRIMARY KEY" makes the id the SQLite rowid, so an insert with no id lets
        // SQLite assign one. Booleans and dates are stored as INTEGER and floats as REAL.
        db.execSQL("CREATE TABLE " + constraint + "'GPSLOCATION' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ENGINE_RUNNING' INTEGER," + // 1: engineRunning
                "'LATITUDE' REAL," + // 2: latitude
                "'LONGITUDE' REAL," + // 3: longitude
                "'TIMESTAMP' INTEGER," + // 4: timestamp
                "'TRIP_ID' INTEGER NOT NULL );"); // 5: tripId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GPSLOCATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GPSLocation entity) {
        // The statement is reused across entities, so old bindings are cleared first. Any field
        // left unbound below is then written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Boolean engineRunning = entity.getEngineRunning();
        if (engineRunning != null) {
            // Stored as 1 for true and 0 for false. readEntity turns any nonzero value back into
            // true.
            stmt.bindLong(2, engineRunning ? 1l: 0l);
        }
 
        Float latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(3, latitude);
        }
 
        Float longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(4, longitude);
        }
 
        Date timestamp = entity.getTimestamp();
        if (timestamp != null) {
            // Stored as milliseconds since the epoch, the same value readEntity passes back to the
            // Date constructor.
            stmt.bindLong(5, timestamp.getTime());
        }
        // Bound without a null check because the trip id is a primitive.
        stmt.bindLong(6, entity.getTripId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so the same code works when
        // they follow other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GPSLocation readEntity(Cursor cursor, int offset) {
        // Each nullable column yields null for SQL NULL. TRIP_ID is read directly because the
        // column is NOT NULL.
        GPSLocation entity = new GPSLocation(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // engineRunning
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // latitude
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // longitude
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // timestamp
            cursor.getLong(offset + 5) // tripId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GPSLocation entity, int offset) {
        // Fills an existing entity in place, column by column, in the same order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEngineRunning(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setLatitude(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setLongitude(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setTimestamp(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setTripId(cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GPSLocation entity, long rowId) {
        // After an insert, the rowid SQLite assigned becomes the entity's id, so later updates and
        // deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GPSLocation entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query for the locations of a trip, newest first. */
    public List<GPSLocation> _queryTrip_Locations(long tripId) {
        // Only the build step is synchronized, so two threads cannot both build and store the
        // shared query on first use.
        synchronized (this) {
            if (trip_LocationsQuery == null) {
                QueryBuilder<GPSLocation> queryBuilder = queryBuilder();
                // eq(null) leaves a parameter slot in the where clause, and each call fills slot 0
                // with the requested trip id.
                queryBuilder.where(Properties.TripId.eq(null));
                queryBuilder.orderRaw("TIMESTAMP DESC");
                trip_LocationsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setting the parameter here cannot
        // change a query another thread is running.
        Query<GPSLocation> query = trip_LocationsQuery.forCurrentThread();
        query.setParameter(0, tripId);
        return query.list();
    }

}
