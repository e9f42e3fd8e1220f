/*
 * Builds the info window body for a place marker. The place is looked up through
 * MapPlacesCallback, a colour-specific layout is inflated, and its title and travel-time fields
 * are filled. The title is passed through PlaceUtils and cut to fit, and the time comes from the
 * best speed and current fix in TorqTracLocationManager. Only the contents are supplied, so the
 * map keeps its own window frame around them.
 */
package com.melvaza.torqtrac.map;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.melvaza.torqtrac.POILocation;
import com.melvaza.torqtrac.R;
import com.melvaza.torqtrac.TorqTracApplication;
import com.melvaza.torqtrac.location.TorqTracLocationManager;
import com.melvaza.torqtrac.util.PlaceColorUtil;
import com.melvaza.torqtrac.util.PlaceUtils;
import com.melvaza.torqtrac.util.Utilities;

/**
 * Adapter for showing info about a place when the place's marker was clicked.
 */
public class PlaceInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private MapPlacesCallback callback;

    public PlaceInfoWindowAdapter(MapPlacesCallback callback) {
        this.callback = callback;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Stays null for markers without a place, letting the map fall back to its default
        // contents.
        View popupView = null;

        LayoutInflater layoutInflater = getLayoutInflater();
        POILocation poiLocation = callback.findPlaceForMarker(marker);
        if (poiLocation != null) {
            popupView = PlaceColorUtil.getMapInfoPopUpViewBasedOnPlaceColor(layoutInflater, poiLocation.getColor());

            TextView staticTextTitle = (TextView) popupView.findViewById(R.id.textView_popup_title);
            TextViewCompat.setTextAppearance(staticTextTitle, R.style.RobotoBoldItalic);

            TextView textViewTime = (TextView) popupView.findViewById(R.id.textView_popup_time);
            TextViewCompat.setTextAppearance(textViewTime, R.style.RobotoRegular);

            // Shorten the title when it is too long
            String originalPlaceTitle = poiLocation.getName();
            String presentablePlaceTitle = PlaceUtils.getUserPresentablePlaceTitle(originalPlaceTitle);
            // Titles longer than 12 characters keep their first 11 plus " ...": a 15-character
            // title becomes 11 characters and the suffix, 15 in all, while a title of exactly 12
            // is shown unchanged.
            if (presentablePlaceTitle.length() > 12) {
                String shortName = presentablePlaceTitle.substring(0, 11) + " ...";
                staticTextTitle.setText(shortName);
            } else {
                staticTextTitle.setText(presentablePlaceTitle);
            }

            // Show time remaining to place
            TorqTracLocationManager locationManager = TorqTracLocationManager.get();
            // The hours string is appended directly to whatever getTimeToPoi returns, and the
            // speed used prefers engine data over GPS.
            textViewTime.setText(Utilities.getTimeToPoi(locationManager.getBestSpeedInKnots(),
                    locationManager.getCurrentGpsLocation(), poiLocation.getLatitude(),
                    poiLocation.getLongitude()) + getContext().getResources().getString(R.string.unit_hours));
        }

        return popupView;
    }

    private LayoutInflater getLayoutInflater() {
        return (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private Context getContext() {
        return TorqTracApplication.getInstance();
    }
}
