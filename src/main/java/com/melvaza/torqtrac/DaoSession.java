/*
 * Builds one database session holding a DAO for each of three entity types: point-of-interest
 * locations, trips and GPS locations. For each type, the constructor copies the shared DaoConfig,
 * gives the copy its own identity scope of the requested type, builds the DAO on it and registers
 * the DAO under its entity class. clear empties the three scopes.
 */
package com.melvaza.torqtrac;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * DAO session for the database.
 *
 */
public class DaoSession extends AbstractDaoSession {

    //data access objects for POILocation, Trip, and GPS Locations
    private final DaoConfig pOILocationDaoConfig;
    private final DaoConfig tripDaoConfig;
    private final DaoConfig gPSLocationDaoConfig;

    private final POILocationDao pOILocationDao;
    private final TripDao tripDao;
    private final GPSLocationDao gPSLocationDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config map must contain all three DAO classes, otherwise get returns null and the
        // constructor throws. Cloning keeps this session's identity scope apart from the shared
        // template config and from other sessions.
        pOILocationDaoConfig = daoConfigMap.get(POILocationDao.class).clone();
        pOILocationDaoConfig.initIdentityScope(type);

        tripDaoConfig = daoConfigMap.get(TripDao.class).clone();
        tripDaoConfig.initIdentityScope(type);

        gPSLocationDaoConfig = daoConfigMap.get(GPSLocationDao.class).clone();
        gPSLocationDaoConfig.initIdentityScope(type);

        pOILocationDao = new POILocationDao(pOILocationDaoConfig, this);
        tripDao = new TripDao(tripDaoConfig, this);
        gPSLocationDao = new GPSLocationDao(gPSLocationDaoConfig, this);

        // Registering maps each entity class to its DAO, so the base session's generic entity
        // methods can find the right one.
        registerDao(POILocation.class, pOILocationDao);
        registerDao(Trip.class, tripDao);
        registerDao(GPSLocation.class, gPSLocationDao);
    }

    /**
     * Drops only the cached entity instances held by the identity scopes. Rows in the database are
     * left as they are.
     */
    public void clear() {
        pOILocationDaoConfig.getIdentityScope().clear();
        tripDaoConfig.getIdentityScope().clear();
        gPSLocationDaoConfig.getIdentityScope().clear();
    }

    public POILocationDao getPOILocationDao() {
        return pOILocationDao;
    }

    public TripDao getTripDao() {
        return tripDao;
    }

    public GPSLocationDao getGPSLocationDao() {
        return gPSLocationDao;
    }

}
