/*
 * Holds one named place: its position, a color string and whether it is the home place, with one
 * field per POILOCATION column.
 */
package com.melvaza.torqtrac;

/**
 * Entity mapped to table "POILOCATION".
 */
public class POILocation {

    /**
     * Null until inserted, when POILocationDao.updateKeyAfterInsert sets it to the new row id.
     */
    private Long id;
    private String color;
    /**
     * POILocationDao stores true as 1 and false as 0, and null stays NULL.
     */
    private Boolean isHome;
    private String name;
    /**
     * Boxed so an unknown position stays null; the DAO stores it in a REAL column.
     */
    private Float latitude;
    private Float longitude;

    public POILocation(Long id, String color, Boolean isHome, String name, Float latitude, Float longitude) {
        this.id = id;
        this.color = color;
        this.isHome = isHome;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Boolean getIsHome() {
        return isHome;
    }

    public void setIsHome(Boolean isHome) {
        this.isHome = isHome;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

}
