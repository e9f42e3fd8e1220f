/*
 * Maps POILocation objects to rows of the POILOCATION table and back for greenDAO. DaoMaster runs
 * the static createTable and dropTable. bindValues fills an insert or update statement, and
 * readKey and both readEntity forms read a cursor row, all by column position. The column order in
 * createTable, the Properties ordinals, the bind indexes and the cursor offsets must therefore
 * stay in step whenever a field is added or moved.
 */
package com.melvaza.torqtrac;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "POILOCATION".
 *
 */
public class POILocationDao extends AbstractDao<POILocation, Long> {

    public static final String TABLENAME = "POILOCATION";

    /**
     * Properties of entity POILocation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Named _id, the key column Android's CursorAdapter requires; ordinals 0 to 5 below are
         * also the column positions used by bindValues and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Color = new Property(1, String.class, "color", false, "COLOR");
        public final static Property IsHome = new Property(2, Boolean.class, "isHome", false, "IS_HOME");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Latitude = new Property(4, Float.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(5, Float.class, "longitude", false, "LONGITUDE");
    }

    public POILocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id the SQLite rowid, so an insert with no id bound gets a
        // fresh one. With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS
        // 'POILOCATION' and does nothing on an existing table.
        db.execSQL("CREATE TABLE " + constraint + "'POILOCATION' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'COLOR' TEXT," + // 1: color
                "'IS_HOME' INTEGER," + // 2: isHome
                "'NAME' TEXT," + // 3: name
                "'LATITUDE' REAL," + // 4: latitude
                "'LONGITUDE' REAL);"); // 5: longitude
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false this is DROP TABLE 'POILOCATION', which fails when the table is
        // missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'POILOCATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, POILocation entity) {
        // Clears values left from the previous entity bound to this statement, so a null field
        // below is stored as NULL instead of an older value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based: the column ordinal plus one.
            stmt.bindLong(1, id);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(2, color);
        }
 
        Boolean isHome = entity.getIsHome();
        if (isHome != null) {
            // Stored as 1 or 0 in the INTEGER column; readEntity maps any non-zero value back to
            // true.
            stmt.bindLong(3, isHome ? 1l: 0l);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        Float latitude = entity.getLatitude();
        if (latitude != null) {
            // The Float widens to double for the REAL column, and readEntity narrows it back with
            // getFloat.
            stmt.bindDouble(5, latitude);
        }
 
        Float longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(6, longitude);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin; a NULL key gives null
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public POILocation readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first because the primitive cursor getters cannot
        // return null.
        POILocation entity = new POILocation(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // color
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isHome
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // latitude
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5) // longitude
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, POILocation entity, int offset) {
        // Refills an existing object in place, column for column like the constructing form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setColor(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsHome(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLatitude(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setLongitude(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(POILocation entity, long rowId) {
        // Writes the new rowid into the entity so that later updates and deletes address its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(POILocation entity) {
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
