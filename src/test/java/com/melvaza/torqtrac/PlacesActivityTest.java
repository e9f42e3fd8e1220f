package com.melvaza.torqtrac;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.melvaza.torqtrac.util.DataManager;
import com.melvaza.torqtrac.util.views.CustomPlaceView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Places are added by long press and by the + button; a card zooms to its place. */
public class PlacesActivityTest extends MapTestBase {

	@Test
	public void addPlacesAndZoomToThem() {
		knownPosition(54, 10);
		Robolectric.buildActivity(MainActivity.class).setup();
		PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class).setup().get();
		GoogleMap map = mapOf((SupportMapFragment) places.getSupportFragmentManager().findFragmentById(R.id.map_neu));
		assertEquals(View.VISIBLE, places.findViewById(R.id.textView_noPlaces).getVisibility());
		// With no fix yet, the camera starts at the known last position.
		assertEquals(new LatLng(54, 10), map.getCameraPosition().target);

		map.performLongClick(new LatLng(54.05, 10.05));
		idle();
		List<POILocation> saved = DataManager.get().fetchAllPOIObjects();
		assertEquals(1, saved.size());
		// The long press stores the place at the pressed point, as a float.
		assertEquals(54.05f, saved.get(0).getLatitude(), 0);
		DialogFragment sheet = (DialogFragment) places.getSupportFragmentManager()
				.findFragmentByTag("PlacesActivityAddPlaceBottomSheet");
		assertNotNull(sheet);
		assertEquals(View.INVISIBLE, places.findViewById(R.id.textView_noPlaces).getVisibility());
		// Cancelling the sheet keeps the place already stored.
		sheet.getDialog().cancel();
		idle();

		places.findViewById(R.id.addPlaceFloatingActionButton).performClick();
		idle();
		saved = DataManager.get().fetchAllPOIObjects();
		assertEquals(2, saved.size());
		// The + button adds a place at the current position, 54 N 10 E.
		assertEquals(54f, saved.get(1).getLatitude(), 0);
		assertEquals(10f, saved.get(1).getLongitude(), 0);

		// Cards are sorted by distance: the place under the boat first
		ViewGroup cards = (ViewGroup) places.findViewById(R.id.customContainer);
		assertEquals(2, cards.getChildCount());
		// Index 1 is the long-press place, about 0.05 degrees away, shown with its default title.
		CustomPlaceView far = (CustomPlaceView) cards.getChildAt(1);
		assertEquals("New place", far.getTitleText());
		far.performClick();
		assertEquals(54.05, map.getCameraPosition().target.latitude, 1e-5);
		assertEquals(10.05, map.getCameraPosition().target.longitude, 1e-5);
		// A card click zooms to level 10 on its place and opens its info window, whose snippet
		// carries the place id.
		assertEquals(10, map.getCameraPosition().zoom, 0);
		assertEquals("place:" + saved.get(0).getId(), map.getInfoWindowMarker().getSnippet());
	}

	/** A fix before the map is ready, and a map that gets its size after it is ready. */
	@Test
	public void openedForAPlaceBeforeTheMapIsReadyOrSized() {
		DataManager.get().insertPOILocation("jade", false, "Buoy", 54.2f, 10.2f);
		knownPosition(54, 10);
		Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<PlacesActivity> screen = Robolectric.buildActivity(PlacesActivity.class,
				new Intent(app, PlacesActivity.class).putExtra("Position", 0)).create();
		SupportMapFragment mapFragment = (SupportMapFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.map_neu);
		// The map view is hidden, so it has no size when the map becomes ready.
		mapFragment.getView().setVisibility(View.GONE);
		screen.start();
		// A fix arrives after start but before the map is ready.
		fix(54.01, 10, 2, 5);

		screen.postCreate(null).resume().visible();
		idle();
		GoogleMap map = screen.get().map;
		assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.customContainer)).getChildCount());
		// The camera goes to the requested place, not to the fix.
		assertEquals(new LatLng(54.2f, 10.2f), map.getCameraPosition().target);
		mapFragment.getView().setVisibility(View.VISIBLE);
		idle();
		// Once the view is shown and sized, the camera stays on the place.
		assertEquals(new LatLng(54.2f, 10.2f), map.getCameraPosition().target);
	}
}
