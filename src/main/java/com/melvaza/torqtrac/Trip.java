/*
 * Holds one recorded trip: its speed and distance figures, start and end times, a title and a
 * duration, plus its GPS locations loaded on demand. TripDao fills the nine column fields and sets
 * the session when it attaches a trip. getLocations needs that session and the trip id to query
 * the locations once, then keeps the list.
 */
package com.melvaza.torqtrac;

import java.util.List;
import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "TRIP".
 */
public class Trip {

    /**
     * Null until inserted, when TripDao writes the row id back; getLocations queries with it.
     */
    private Long id;
    private Float avgSpeed;
    private Float distanceWithEngine;
    private Float distanceWithoutEngine;
    private Float maxSpeed;
    private java.util.Date timestampStart;
    private java.util.Date timestampEnd;
    private String title;
    private Float durationInMin;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Null until the first getLocations call; after that the same list is returned and not
     * reloaded.
     */
    private List<GPSLocation> locations;

    public Trip(Long id, Float avgSpeed, Float distanceWithEngine, Float distanceWithoutEngine, Float maxSpeed, java.util.Date timestampStart, java.util.Date timestampEnd, String title, Float durationInMin) {
        this.id = id;
        this.avgSpeed = avgSpeed;
        this.distanceWithEngine = distanceWithEngine;
        this.distanceWithoutEngine = distanceWithoutEngine;
        this.maxSpeed = maxSpeed;
        this.timestampStart = timestampStart;
        this.timestampEnd = timestampEnd;
        this.title = title;
        this.durationInMin = durationInMin;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    /**
     * Changing the id after the locations were loaded leaves the cached list of the old id in
     * place.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Float getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(Float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public Float getDistanceWithEngine() {
        return distanceWithEngine;
    }

    public void setDistanceWithEngine(Float distanceWithEngine) {
        this.distanceWithEngine = distanceWithEngine;
    }

    public Float getDistanceWithoutEngine() {
        return distanceWithoutEngine;
    }

    public void setDistanceWithoutEngine(Float distanceWithoutEngine) {
        this.distanceWithoutEngine = distanceWithoutEngine;
    }

    public Float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(Float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public java.util.Date getTimestampStart() {
        return timestampStart;
    }

    public void setTimestampStart(java.util.Date timestampStart) {
        this.timestampStart = timestampStart;
    }

    public java.util.Date getTimestampEnd() {
        return timestampEnd;
    }

    public void setTimestampEnd(java.util.Date timestampEnd) {
        this.timestampEnd = timestampEnd;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Float getDurationInMin() {
        return durationInMin;
    }

    public void setDurationInMin(Float durationInMin) {
        this.durationInMin = durationInMin;
    }

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<GPSLocation> getLocations() {
        // Checked before taking the lock, so once the list is loaded no call locks.
        if (locations == null) {
            if (daoSession == null) {
                // A trip whose session was never set, such as one built with new and not yet
                // inserted, cannot load its locations.
                throw new DaoException("Entity is detached from DAO context");
            }
            GPSLocationDao targetDao = daoSession.getGPSLocationDao();
            // The query runs outside the lock, so two threads may both run it.
            List<GPSLocation> locationsNew = targetDao._queryTrip_Locations(id);
            synchronized (this) {
                // The second check under the lock keeps whichever list was stored first, and a
                // thread that lost the race still returns that stored list.
                if(locations == null) {
                    locations = locationsNew;
                }
            }
        }
        return locations;
    }

}
