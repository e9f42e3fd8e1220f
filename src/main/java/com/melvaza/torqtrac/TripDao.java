/*
 * Maps Trip objects to rows of the TRIP table and back for greenDAO. DaoMaster runs the static
 * createTable and dropTable. bindValues fills columns 1 to 9 of an insert or update statement,
 * readKey and both readEntity forms read cursor columns offset+0 to offset+8, and dates travel as
 * millisecond longs. The DAO also keeps its DaoSession and gives it to every trip it attaches,
 * which is what lets Trip.getLocations query that trip's GPS locations. Adding or reordering a
 * field means changing createTable, the Properties ordinals, the bind indexes and both readEntity
 * forms together, or values land in the wrong columns.
 */
package com.melvaza.torqtrac;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "TRIP".
 *
 */
public class TripDao extends AbstractDao<Trip, Long> {

    /**
     * Same name as the quoted table in createTable and dropTable.
     */
    public static final String TABLENAME = "TRIP";

    /**
     * Properties of entity Trip.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * TourListActivity reads a "SELECT *" cursor by these ordinals, so they must stay the
         * column positions of createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AvgSpeed = new Property(1, Float.class, "avgSpeed", false, "AVG_SPEED");
        public final static Property DistanceWithEngine = new Property(2, Float.class, "distanceWithEngine", false, "DISTANCE_WITH_ENGINE");
        public final static Property DistanceWithoutEngine = new Property(3, Float.class, "distanceWithoutEngine", false, "DISTANCE_WITHOUT_ENGINE");
        public final static Property MaxSpeed = new Property(4, Float.class, "maxSpeed", false, "MAX_SPEED");
        /**
         * Dates go into INTEGER columns as milliseconds since the epoch, the value of
         * Date.getTime.
         */
        public final static Property TimestampStart = new Property(5, Date.class, "timestampStart", false, "TIMESTAMP_START");
        public final static Property TimestampEnd = new Property(6, Date.class, "timestampEnd", false, "TIMESTAMP_END");
        public final static Property Title = new Property(7, String.class, "title", false, "TITLE");
        public final static Property DurationInMin = new Property(8, Float.class, "durationInMin", false, "DURATION_IN_MIN");
    }

    /**
     * Kept so attachEntity can hand it to each Trip.
     */
    private DaoSession daoSession;

    public TripDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Nine columns in the order of the Properties ordinals, with the two timestamps as INTEGER
        // millisecond counts and the measures as REAL. With ifNotExists true the statement starts
        // CREATE TABLE IF NOT EXISTS 'TRIP'.
        db.execSQL("CREATE TABLE " + constraint + "'TRIP' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'AVG_SPEED' REAL," + // 1: avgSpeed
                "'DISTANCE_WITH_ENGINE' REAL," + // 2: distanceWithEngine
                "'DISTANCE_WITHOUT_ENGINE' REAL," + // 3: distanceWithoutEngine
                "'MAX_SPEED' REAL," + // 4: maxSpeed
                "'TIMESTAMP_START' INTEGER," + // 5: timestampStart
                "'TIMESTAMP_END' INTEGER," + // 6: timestampEnd
                "'TITLE' TEXT," + // 7: title
                "'DURATION_IN_MIN' REAL);"); // 8: durationInMin
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true this reads DROP TABLE IF EXISTS 'TRIP', which does nothing when the
        // table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TRIP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Trip entity) {
        // Clears the previous entity's values from this statement, so any null field below is
        // stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Each bind index is the Properties ordinal plus one, from id at 1 through
            // durationInMin at 9.
            stmt.bindLong(1, id);
        }
 
        Float avgSpeed = entity.getAvgSpeed();
        if (avgSpeed != null) {
            // Float fields are widened to double for the REAL columns and narrowed back by
            // getFloat when read.
            stmt.bindDouble(2, avgSpeed);
        }
 
        Float distanceWithEngine = entity.getDistanceWithEngine();
        if (distanceWithEngine != null) {
            stmt.bindDouble(3, distanceWithEngine);
        }
 
        Float distanceWithoutEngine = entity.getDistanceWithoutEngine();
        if (distanceWithoutEngine != null) {
            stmt.bindDouble(4, distanceWithoutEngine);
        }
 
        Float maxSpeed = entity.getMaxSpeed();
        if (maxSpeed != null) {
            stmt.bindDouble(5, maxSpeed);
        }
 
        Date timestampStart = entity.getTimestampStart();
        if (timestampStart != null) {
            // getTime gives milliseconds, which readEntity turns back into an equal Date with new
            // Date(long).
            stmt.bindLong(6, timestampStart.getTime());
        }
 
        Date timestampEnd = entity.getTimestampEnd();
        if (timestampEnd != null) {
            stmt.bindLong(7, timestampEnd.getTime());
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
 
        Float durationInMin = entity.getDurationInMin();
        if (durationInMin != null) {
            stmt.bindDouble(9, durationInMin);
        }
    }

    /** Gives each loaded or inserted trip the session its locations are read through. */
    @Override
    protected void attachEntity(Trip entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only column offset+0, so a key lookup ignores the other eight columns; NULL gives
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Trip readEntity(Cursor cursor, int offset) {
        // isNull comes first because the primitive getters cannot return null, so a NULL
        // TIMESTAMP_START becomes a null Date, not one at epoch 0.
        Trip entity = new Trip(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getFloat(offset + 1), // avgSpeed
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // distanceWithEngine
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // distanceWithoutEngine
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // maxSpeed
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // timestampStart
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // timestampEnd
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // title
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8) // durationInMin
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Trip entity, int offset) {
        // Overwrites the nine column fields of an existing Trip in place, leaving its session and
        // any cached locations list as they were.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAvgSpeed(cursor.isNull(offset + 1) ? null : cursor.getFloat(offset + 1));
        entity.setDistanceWithEngine(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setDistanceWithoutEngine(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setMaxSpeed(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        // Stored millisecond counts become Date objects again, as in the constructing form above.
        entity.setTimestampStart(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setTimestampEnd(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDurationInMin(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Trip entity, long rowId) {
        // Gives the entity SQLite's new rowid, usually 7 when the largest id so far is 6, so it
        // can be updated or found by key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Trip entity) {
        // A null entity yields a null key instead of throwing.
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
    
}
