/*
 * Holds one stored GPS fix: its position, the time, whether the engine was running, and the id of
 * the trip it belongs to.
 */
package com.melvaza.torqtrac;

/**
 * Entity mapped to table "GPSLOCATION".
 */
public class GPSLocation {

    private Long id;
    /**
     * Boxed types here and below let a missing value stay null rather than default to false or 0.
     */
    private Boolean engineRunning;
    private Float latitude;
    private Float longitude;
    private java.util.Date timestamp;
    /**
     * Primitive, unlike the other fields, so a location always carries a trip id;
     * Trip.getLocations loads a trip's locations by that trip's id.
     */
    private long tripId;

    public GPSLocation(Long id, Boolean engineRunning, Float latitude, Float longitude, java.util.Date timestamp, long tripId) {
        this.id = id;
        this.engineRunning = engineRunning;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.tripId = tripId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getEngineRunning() {
        return engineRunning;
    }

    public void setEngineRunning(Boolean engineRunning) {
        this.engineRunning = engineRunning;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public java.util.Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(java.util.Date timestamp) {
        this.timestamp = timestamp;
    }

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

}
