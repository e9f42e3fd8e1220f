/*
 * Gathers string keys, Bluetooth UUID strings, color names, error codes and numeric factors as
 * public static final fields, with no methods or state. Fields set from literals are compile-time
 * constants, so Java copies their values into the classes that read them. Changing one therefore
 * means rebuilding those classes too.
 */
package com.melvaza.torqtrac.util;

public class Constants {

    /**
     * UUIDs are kept as text in the 36-character form, so code that needs a java.util.UUID must
     * parse them.
     */
    public static final String SERVICE_GATT_UUID = "00001800-0000-1000-8000-00805f9b34fb";
    public static final String SUCCESSFUL_CONNECTION = "SuccessfulConnection";
    public static final String UNSUCCESSFUL_CONNECTION = "UnsuccessfulConnection";
    public static final String CONNECTION_LOST = "ConnectionLost";
    public static final String LOCATION_CHANGED = "LocationReceived";
    public static final String VALUE_DEVICE_ADDRESS = "DeviceAddress";
    /**
     * DataManager uses these three as preference keys holding the next id to assign, defaulting to
     * 1, and stores id + 1 after each insert.
     */
    public static final String VALUE_GPS_POI_ID = "GpsPoiID";
    public static final String VALUE_POI_ID = "PoiID";
    public static final String VALUE_TRIP_ID = "TripID";
    public static final String VALUE_MAIN_ACTIVITY = "MainActivitySeen";
    public static final String SERVICE_DEVICE_INFORMATION_UUID = "0000180a-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_DEVICE_NAME_UUID = "00002a00-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_MANUFACTURER_NAME_UUID = "00002a29-0000-1000-8000-00805f9b34fb";
    public static final String LOCATION_PERMISSION_STATUS = "permission_granted";
    public static final String SERVICE_DISPLAY_UUID = "746f7271-7472-6163-5f64-6973706c6179";
    public static final String CHARACTERISTIC_DISPLAY_1_UUID = "746f7271-7472-6163-5f64-6973706c5f31";
    public static final String CHARACTERISTIC_DISPLAY_2_UUID = "746f7271-7472-6163-5f64-6973706c5f32";
    public static final String CHARACTERISTIC_MODEL_NO_UUID = "00002a24-0000-1000-8000-00805f9b34fb";
    /**
     * These names are compared as text, so a match needs the exact spelling and case.
     */
    public static final String GREEN = "green";
    public static final String LIGHT_GREEN = "light_green";
    public static final String DARK_GREY_BLUE = "dark_grey_blue";
    public static final String TURQUOISE = "turquoise";
    public static final String JADE = "jade";
    public static final String LIGHT_EGGPLAN = "light_eggplan";
    /**
     * The key text differs from the field name, so senders and receivers must both use the
     * constant.
     */
    public static final String INTENT_TRIP_ID = "ID";
    public static final String INTENT_PLACE_INDEX = "Position";
    public static final String INTENT_GET_STRING_NAME = "IDAndName";

    public static final int POWER_DETECTION_MIN = 10;

    /**
     * The factors are float literals, so as doubles they carry float rounding past about the
     * seventh digit: MS_KMH is 3.5999999046325684 and KMH_KN is 1.8519999980926514.
     */
    public static final double MS_KN = 1.943844f;
    public static final double MS_KMH = 3.6f;
    public static final double MS_MPH = 2.2369f;
    /**
     * These are whole numbers, about a thousand times KMH_KN and M_NM, unlike the per-unit factors
     * around them.
     */
    public static final double KTS_KMH = 1852;
    public static final double KTS_MPH = 1151;
    public static final double KMH_KN = 1.852f;
    public static final double KMH_MPH = 0.621371192f;
    public static final double METER_NM = 1852;
    public static final double M_NM = 1.15077948f;
    public static final double KM_M = 0.621371192f;
    /**
     * KM_NM and KMH_KN differ from the fourth decimal: 100 times each gives about 185.22 and
     * 185.20.
     */
    public static final double KM_NM = 1.852216f;

    /**
     * These are double literals, so they carry none of the float rounding described above.
     */
    public static final double SAV_GASOLINE_LITER = 509;
    public static final double SAV_GASOLINE_GALLONS = 1927;
    public static final double SAV_GASOLINE_KG = 2.37;
    public static final double SAV_GASOLINE_POUNDS = 2.205;

    public static final String DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * The error codes are strings, so compare them with equals rather than as numbers.
     */
    public static final String ERROR_CODE_LOCATION_DISABLED = "10998";
    public static final String ERROR_CODE_BLUETOOTH_DISABLED = "10999";
    public static final String ERROR_CODE_BLUETOOTH_DISCONNECTED = "10997";
    public static final String WEBSITE = "www.marine-drive.example";
    public static final String EARTH = "earth";
    public static final String ORANGE = "orange";
    public static final String KHAKI_GREEN = "khaki_green";
    public static final String METALIC_BLUE = "metalic_blue";
    public static final String BLUE = "blue";
}
