/*
 * Turns a stored place title into a displayable one by substituting the localized default
 * new-location string for null, and tests case-insensitively whether a title equals that default.
 */
package com.melvaza.torqtrac.util;

import com.melvaza.torqtrac.R;
import com.melvaza.torqtrac.TorqTracApplication;

public class PlaceUtils {
    public static String getUserPresentablePlaceTitle(String placeTitle) {
        if (placeTitle == null) {
            return TorqTracApplication.getInstance().getResources().getString(R.string.default_new_location);
        }

        return placeTitle;
    }

    public static boolean isDefaultPlaceTitle(String placeTitle) {
        return TorqTracApplication.getInstance().getResources().getString(R.string.default_new_location).equalsIgnoreCase(placeTitle);
    }

}
