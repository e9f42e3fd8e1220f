package com.melvaza.torqtrac;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.melvaza.torqtrac.bluetooth.MelvazaBusMessage;
import com.melvaza.torqtrac.fragments.MapTabFragment;
import com.melvaza.torqtrac.smoothing.SmoothingManager;
import com.melvaza.torqtrac.util.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Map tab shows boat, range circle and places; drags save, a tap opens Places. */
public class MapTabTest extends MapTestBase {

	private MainActivity main;
	private POILocation near;

	/** Two places, a known last position at 54 N 10 E, MainActivity on its Map tab. */
	private GoogleMap openMapTab() {
		// Bay at 54.02 is nearer the known position than Harbour Entrance at 54.06, so Bay sorts
		// first in the list.
		DataManager.get().insertPOILocation("blue", false, "Harbour Entrance", 54.06f, 10f);
		near = DataManager.get().insertPOILocation("red", false, "Bay", 54.02f, 10f);
		knownPosition(54, 10);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
		idle();
		// Finds the Map tab fragment among MainActivity's fragments and takes the map from the map
		// fragment nested inside it; returns null if there is no such tab fragment.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MapTabFragment) {
				return mapOf((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.map));
			}
		}
		return null;
	}

	private Marker marker(GoogleMap map, String title) {
		for (Marker m : map.getMarkers()) {
			// A null title matches the boat marker.
			if (title == null ? m.getTitle() == null : title.equals(m.getTitle())) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void mapTabShowsBoatAndPlacesAndOpensPlaces() {
		GoogleMap map = openMapTab();
		assertEquals(new LatLng(54, 10), marker(map, null).getPosition());
		// The boat plus the two places.
		assertEquals(3, map.getMarkers().size());
		RecyclerView list = (RecyclerView) main.findViewById(R.id.placesRecyclerView);
		assertEquals("Bay", ((TextView) list.getChildAt(0).findViewById(R.id.placeNameTextView)).getText());
		assertEquals("Harbour Entrance", ((TextView) list.getChildAt(1).findViewById(R.id.placeNameTextView)).getText());

		// A move of 0.01 degrees east turns the boat marker to 90 degrees.
		fix(54, 10.01, 5f, 10f);
		assertEquals(new LatLng(54, 10.01), marker(map, null).getPosition());
		assertEquals(90, marker(map, null).getRotation(), 0.1);

		map.performMarkerDrag(marker(map, "Bay"), new LatLng(54.03, 10.02));
		// The database connection is opened again before the dragged place is read back.
		DataManager.get().createDatabaseAndOpenConnection(app);
		POILocation moved = DataManager.get().getPoiLocationForId(near.getId());
		assertEquals(54.03f, moved.getLatitude(), 1e-6);
		assertEquals(10.02f, moved.getLongitude(), 1e-6);

		// A tap on the map opens PlacesActivity.
		map.performClick(new LatLng(54, 10));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(PlacesActivity.class.getName(), next.getComponent().getClassName());

		list.getChildAt(1).performClick();
		next = shadowOf(app).getNextStartedActivity();
		assertEquals(PlacesActivity.class.getName(), next.getComponent().getClassName());
		// Row 1 is Harbour Entrance, passed as Position 1, so the places map centres on its
		// latitude of 54.06.
		assertEquals(1, next.getIntExtra("Position", -1));
		PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class, next).setup().get();
		idle();
		LatLng target = mapOf((SupportMapFragment) places.getSupportFragmentManager().findFragmentById(R.id.map_neu))
				.getCameraPosition().target;
		assertEquals(54.06, target.latitude, 1e-4);
	}

	/** A display reading with the range in 1/10 NM; flags bit0 charge valid, bit2 range valid. */
	private static void display(int rangeTenths, int flags) {
		SmoothingManager.get().clearMessages();
		// The range goes in as low byte then high byte. 200 tenths gives 200 and 0; 300 would give
		// 44 and 1.
		SmoothingManager.get().addMessage(new MelvazaBusMessage(new byte[] {0, 0, 80, 0, 0, 0, 0,
				(byte) flags}, new byte[] {(byte) rangeTenths, (byte) (rangeTenths >> 8), 60, 0}));
		idle();
	}

	@Test
	public void rangeCircleOnlyWithValidRangeAndCameraFitsIt() {
		GoogleMap map = openMapTab();
		// Flags 5 sets bit0 and bit2. 20 tenths is 2 NM, and 2 × 1852 = 3704 m.
		display(20, 5);
		Circle circle = map.getCircles().get(0);
		assertEquals(3704, circle.getRadius(), 0.5);
		assertEquals(new LatLng(54, 10), circle.getCenter());
		// A fix makes the camera fit the circle around the boat.
		fix(54, 10, 0f, 10f);
		LatLng target = map.getCameraPosition().target;
		assertEquals(54, target.latitude, 1e-4);
		assertEquals(10, target.longitude, 1e-4);
		float zoom2Nm = map.getCameraPosition().zoom;

		display(200, 5);
		// Still one circle after the range changes.
		assertEquals(1, map.getCircles().size());
		fix(54, 10, 0f, 10f);
		// Ten times the range: the fitted camera zooms out by log2(10)
		assertEquals(3.32, zoom2Nm - map.getCameraPosition().zoom, 0.02);

		// Flags 1 (charge valid only): the circle goes away and the camera falls back to zoom 10.
		display(200, 1);
		assertTrue(map.getCircles().isEmpty());
		fix(54, 10, 0f, 10f);
		assertEquals(10, map.getCameraPosition().zoom, 0);
		// Flags 4 alone, or a zero range, also leaves no circle.
		display(200, 4);
		assertTrue(map.getCircles().isEmpty());
		display(0, 5);
		assertTrue(map.getCircles().isEmpty());
	}

	@Test
	public void infoWindowsShowBoatCourseAndPlaceTime() {
		GoogleMap map = openMapTab();
		fix(54, 10.01, 5f, 10f);
		map.performMarkerClick(marker(map, null));
		View boat = map.getInfoWindowView();
		// 0.01 degrees is 36 arc seconds.
		assertEquals("N54° 0' 0'' E10° 0' 36''", text(boat, R.id.textView_popup_positionValue));
		assertEquals("E 90°", text(boat, R.id.textView_popup_courseValue));
		assertEquals("9.7 kn", text(boat, R.id.textView_popup_speedValue));
		// Moving back west turns the course to 270.
		fix(54, 10, 5f, 10f);
		map.performMarkerClick(marker(map, null));
		assertEquals("W 270°", text(map.getInfoWindowView(), R.id.textView_popup_courseValue));

		map.performMarkerClick(marker(map, "Harbour Entrance"));
		View place = map.getInfoWindowView();
		// The title is cut to 11 characters, followed by " ...".
		assertEquals("Harbour Ent ...", text(place, R.id.textView_popup_title));
		// The place is 0.06 degrees, about 3.6 NM, north. At 5 m/s (9.72 kn) that takes 0.37 h,
		// shown as 00:22.
		assertEquals("00:22 h", text(place, R.id.textView_popup_time));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
