/*
 * Supplies the content of map info windows. getInfoWindow returns null, so the map keeps its
 * default frame and asks getInfoContents. A marker with no title gets a freshly inflated popup
 * showing the current GPS position, compass course and speed in the user's speed unit, read from
 * the location and units singletons. A titled marker is handed to the wrapped
 * PlaceInfoWindowAdapter built from the given callback.
 */
package com.melvaza.torqtrac.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.melvaza.torqtrac.R;
import com.melvaza.torqtrac.location.TorqTracLocationManager;
import com.melvaza.torqtrac.map.MapPlacesCallback;
import com.melvaza.torqtrac.map.PlaceInfoWindowAdapter;
import com.melvaza.torqtrac.units.SpeedUnit;
import com.melvaza.torqtrac.units.UnitsManager;

public class CourseAndPlaceInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private Context context;
	private PlaceInfoWindowAdapter placeInfoWindowAdapter;

	@SuppressLint("InflateParams")
	public CourseAndPlaceInfoWindowAdapter(Context context, MapPlacesCallback callback) {
		this.context = context;
		placeInfoWindowAdapter = new PlaceInfoWindowAdapter(callback);
	}
	
	
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getInfoContents(Marker mMarker) {
		View v;

		// A null title marks the current-location marker, so any place marker must carry a title
		// to reach the place adapter.
		if (mMarker.getTitle() == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new view is inflated on every call, so position, course and speed are read afresh
			// each time.
			v = layoutInflater.inflate(R.layout.popup_current_location, null);

			v.setPressed(false);
			TextView titelPosition = (TextView) v.findViewById(R.id.textView_popup_positionText);
			TextView titelCourse = (TextView) v.findViewById(R.id.textView_popup_courseText);
			TextView titelSpeed = (TextView) v.findViewById(R.id.textView_popup_speedText);

			TextView infoPosition = (TextView) v.findViewById(R.id.textView_popup_positionValue);
			TextView infoCourse = (TextView) v.findViewById(R.id.textView_popup_courseValue);
			TextView infoSpeed = (TextView) v.findViewById(R.id.textView_popup_speedValue);

			TextViewCompat.setTextAppearance(titelPosition, R.style.RobotoItalic);
			TextViewCompat.setTextAppearance(titelCourse, R.style.RobotoItalic);
			TextViewCompat.setTextAppearance(titelSpeed, R.style.RobotoItalic);

			TextViewCompat.setTextAppearance(infoPosition, R.style.RobotoRegular);
			TextViewCompat.setTextAppearance(infoCourse, R.style.RobotoRegular);
			TextViewCompat.setTextAppearance(infoSpeed, R.style.RobotoRegular);

			infoPosition.setText(getDegreeCoordinatesDescriptionForCurrentLocation());

			// The heading lies between -180 and 180: shown as a compass course, 0 to 360, rounded.
			double heading = (TorqTracLocationManager.get().getHeading() + 360) % 360;
			// Example: a heading of -30 becomes 330, and 330 / 45 rounds to 7, giving "NW 330"
			// followed by the degree string.
			infoCourse.setText(getHeadingDescription(heading) + " " + (int) (Math.round(heading)) + context.getResources().getString(R.string.degree));

			TorqTracLocationManager locationManager = TorqTracLocationManager.get();
			SpeedUnit speedUnit = UnitsManager.get().getCurrentSpeedUnit();
			// Boxing with Double.valueOf picks the Double overload and never yields null, so the
			// placeholder branch is not taken here. The unit sign resource is appended after a
			// space.
			infoSpeed.setText(speedUnit.convertFromKnotsToString(Double.valueOf(locationManager.getBestSpeedInKnots())) + " " + context.getResources().getString(speedUnit.getResourceIdForSign()));
		} else {
			v = placeInfoWindowAdapter.getInfoContents(mMarker);
		}

		return v;

	}
	
	private String getDegreeCoordinatesDescriptionForCurrentLocation() {
		Location location = TorqTracLocationManager.get().getCurrentGpsLocation();
		return LocationUtils.getDegreeCoordinatesDescription(context, location);
	}

	/**
	 * The index is the heading divided into 45-degree sectors and rounded. The ninth entry repeats
	 * N for values that round up to 8; for example, 350 / 45 = 7.78 gives 8.
	 */
	private static String getHeadingDescription(double heading) {
		String[] headings = new String[9];
		headings[0] = "N";
		headings[1] = "NE";
		headings[2] = "E";
		headings[3] = "SE";
		headings[4] = "S";
		headings[5] = "SW";
		headings[6] = "W";
		headings[7] = "NW";
		headings[8] = "N";

		int position = (int) Math.abs(Math.round(heading % 360 / 45));
		return headings[position];
	}
}
