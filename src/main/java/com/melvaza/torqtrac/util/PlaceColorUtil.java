/*
 * Maps a place's color string to the resources used to draw that place: a map-marker bitmap, a
 * list icon resource id, a resolved background color and an inflated info popup view. All four
 * methods test the same set of strings with exact, case-sensitive equals, and several pairs share
 * one resource ("blue" draws as "metalic_blue", "light_green" as "khaki_green", "green" as "jade",
 * "turquoise" as "earth"). An unrecognized string falls back to a default in each method: orange
 * for the marker, background and popup, and grey for the list icon. The color argument must be
 * non-null, because equals is called on it.
 */
package com.melvaza.torqtrac.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.melvaza.torqtrac.POILocation;
import com.melvaza.torqtrac.R;

public class PlaceColorUtil {

    /**
     * Each call builds a new descriptor from a drawable resource, so callers can hand the result
     * straight to a map marker.
     */
    public static BitmapDescriptor getMarkerResourceBitmapBasedOnPlaceColor(String color) {

        BitmapDescriptor pinImage;
        if (color.equals("metalic_blue")) {
            pinImage = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin1_grey);
        } else if (color.equals("blue")) {
            pinImage = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin1_grey);
        } else if (color.equals("khaki_green")) {
            pinImage = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin2_green);
        } else if (color.equals("light_green")) {
            pinImage = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin2_green);
        } else if (color.equals("dark_grey_blue")) {
            pinImage = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin3_blue);
        } else if (color.equals("jade")) {
            pinImage = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin4_green);
        } else if (color.equals("green")) {
            pinImage = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin4_green);
        } else if (color.equals("light_eggplan")) {
            pinImage = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin5_purple);
        } else if (color.equals("earth")) {
            pinImage = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin6_brown);
        } else if (color.equals("turquoise")) {
            pinImage = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin6_brown);
        } else {
            // Any other string, including a differently cased one such as "Blue", gets the orange
            // pin.
            pinImage = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin1_orange);
        }

        return pinImage;
    }

    /**
     * The home flag is checked before the color, so a home place always gets the home icon
     * whatever its color. A null color is tolerated only for a home place, because equals is
     * reached only when getIsHome is false.
     */
    public static int getPlaceImageResourceBasedOnPlaceColor(POILocation location) {
        final int pinImage;
        final String color = location.getColor();

        if (location.getIsHome()) {
            pinImage = R.drawable.ic_home1_orange;
        } else if (color.equals("metalic_blue")) {
            pinImage = R.drawable.ic_square1_grey;
        } else if (color.equals("blue")) {
            pinImage = R.drawable.ic_square1_grey;
        } else if (color.equals("khaki_green")) {
            pinImage = R.drawable.ic_square2_green;
        } else if (color.equals("light_green")) {
            pinImage = R.drawable.ic_square2_green;
        } else if (color.equals("dark_grey_blue")) {
            pinImage = R.drawable.ic_square3_blue;
        } else if (color.equals("jade")) {
            pinImage = R.drawable.ic_square4_green;
        } else if (color.equals("green")) {
            pinImage = R.drawable.ic_square4_green;
        } else if (color.equals("light_eggplan")) {
            pinImage = R.drawable.ic_square5_purple;
        } else if (color.equals("earth")) {
            pinImage = R.drawable.ic_square6_brown;
        } else if (color.equals("turquoise")) {
            pinImage = R.drawable.ic_square6_brown;
        } else {
            // The fallback here is the grey square, unlike the orange fallbacks of the other three
            // methods, so an unknown color gives an orange map pin but a grey list icon.
            pinImage = R.drawable.ic_square1_grey;
        }
        return pinImage;
    }

    /**
     * Returns a resolved color value from ContextCompat.getColor, not a resource id, so it can be
     * applied directly as a view's background color; context must be non-null.
     */
    public static int getPlacesBackgroundColorBasedOnPlaceColor(final Context context, String color) {
        final int backgroundColor;

        if (color.equals("metalic_blue")) {
            backgroundColor = ContextCompat.getColor(context, R.color.metallic_blue);
        } else if (color.equals("blue")) {
            backgroundColor = ContextCompat.getColor(context, R.color.metallic_blue);
        } else if (color.equals("khaki_green")) {
            backgroundColor = ContextCompat.getColor(context, R.color.khaki_green);
        } else if (color.equals("light_green")) {
            backgroundColor = ContextCompat.getColor(context, R.color.khaki_green);
        } else if (color.equals("dark_grey_blue")) {
            backgroundColor = ContextCompat.getColor(context, R.color.dark_grey_blue);
        } else if (color.equals("jade")) {
            backgroundColor = ContextCompat.getColor(context, R.color.jade);
        } else if (color.equals("green")) {
            backgroundColor = ContextCompat.getColor(context, R.color.jade);
        } else if (color.equals("light_eggplan")) {
            backgroundColor = ContextCompat.getColor(context, R.color.light_eggplant);
        } else if (color.equals("earth")) {
            backgroundColor = ContextCompat.getColor(context, R.color.earth);
        } else if (color.equals("turquoise")) {
            backgroundColor = ContextCompat.getColor(context, R.color.earth);
        } else {
            // The orange fallback matches the default pin returned by
            // getMarkerResourceBitmapBasedOnPlaceColor.
            backgroundColor = ContextCompat.getColor(context, R.color.orange);
        }

        return backgroundColor;
    }

    /**
     * Each call inflates a new view with a null parent, so the layout root's layout parameters are
     * not applied and the caller owns the view.
     */
    public static View getMapInfoPopUpViewBasedOnPlaceColor(final LayoutInflater inflater, String color) {
        View popUpView;
        if (color.equals("metalic_blue")) {
            popUpView = inflater.inflate(R.layout.popup_place_metalic_blue, null);
        } else if (color.equals("blue")) {
            popUpView = inflater.inflate(R.layout.popup_place_metalic_blue, null);
        } else if (color.equals("khaki_green")) {
            popUpView = inflater.inflate(R.layout.popup_place_khaki_green, null);
        } else if (color.equals("light_green")) {
            popUpView = inflater.inflate(R.layout.popup_place_khaki_green, null);
        } else if (color.equals("dark_grey_blue")) {
            popUpView = inflater.inflate(R.layout.popup_place_dark_grey_blue, null);
        } else if (color.equals("jade")) {
            popUpView = inflater.inflate(R.layout.popup_place_jade, null);
        } else if (color.equals("green")) {
            popUpView = inflater.inflate(R.layout.popup_place_jade, null);
        } else if (color.equals("light_eggplan")) {
            popUpView = inflater.inflate(R.layout.popup_place_light_egg_plan, null);
        } else if (color.equals("earth")) {
            popUpView = inflater.inflate(R.layout.popup_place_earth_brown, null);
        } else if (color.equals("turquoise")) {
            popUpView = inflater.inflate(R.layout.popup_place_earth_brown, null);
        } else {
            // Unknown colors get the home orange popup, matching the orange default pin.
            popUpView = inflater.inflate(R.layout.popup_place_home_orange, null);
        }

        return popUpView;
    }
}
