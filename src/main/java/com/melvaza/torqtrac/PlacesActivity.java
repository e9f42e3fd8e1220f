/*
 * Shows the user's saved places on a map, with a marker for the current position, an orange circle
 * for the remaining range and a horizontal strip of place cards. Places come from DataManager and
 * are sorted into the places list. The cards and the place markers are both built from that list
 * in the same order, so a card's index in the container also picks its place and its marker.
 * Location broadcasts, received only between onStart and onStop, refresh the position marker, the
 * range circle, the cards and any open info windows. The first camera move waits until both
 * onMapReady and a sized layout have happened, and a place index passed in the intent replaces
 * centering on the current location.
 */
package com.melvaza.torqtrac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvaza.torqtrac.fragments.AddPlaceBottomSheetDialog;
import com.melvaza.torqtrac.location.TorqTracLocationManager;
import com.melvaza.torqtrac.map.AddPlaceLongClickAdapter;
import com.melvaza.torqtrac.map.MapPlacesCallback;
import com.melvaza.torqtrac.map.MapZoomLevel;
import com.melvaza.torqtrac.map.PlaceInfoWindowClickListener;
import com.melvaza.torqtrac.map.PlaceMarkerDragListener;
import com.melvaza.torqtrac.map.UpdatePlacesListener;
import com.melvaza.torqtrac.smoothing.SmoothedMelvazaBusMessage;
import com.melvaza.torqtrac.smoothing.SmoothingManager;
import com.melvaza.torqtrac.units.DistanceUnit;
import com.melvaza.torqtrac.units.UnitsManager;
import com.melvaza.torqtrac.util.CourseAndPlaceInfoWindowAdapter;
import com.melvaza.torqtrac.util.DataManager;
import com.melvaza.torqtrac.util.PlaceColorUtil;
import com.melvaza.torqtrac.util.PlaceUtils;
import com.melvaza.torqtrac.util.Utilities;
import com.melvaza.torqtrac.util.math.POIToCurrentLocationDistanceComparator;
import com.melvaza.torqtrac.util.math.SphericalUtil;
import com.melvaza.torqtrac.util.views.CustomPlaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlacesActivity extends TorqTracMapActivity implements MapPlacesCallback, UpdatePlacesListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Each place marker's snippet is this prefix plus the place id, for example "place:7" for id
     * 7, and findPlaceForMarker maps a marker back to its place by matching that exact text.
     */
    private static final String PLACE_MARKER_SNIPPET_PREFIX = "place:";
    /**
     * Fragment tag under which the add or edit bottom sheet is shown.
     */
    private static final String AddPlaceBottomSheetDialogTag = "PlacesActivityAddPlaceBottomSheet";

    private Toolbar mToolBar;
    private LinearLayout placesContainer;
    private HorizontalScrollView scrollView;
    private Bitmap bitmapForCurrentLocation;
    /**
     * Sorted by the distance comparator in reloadPlaces; its indices are shared with the card
     * views and with placesMarkerList.
     */
    private List<POILocation> places = new ArrayList<>();
    private RelativeLayout noPlacesView;
    private TextView textNoPlaces;
    /**
     * Read once from the intent; -1 means no place was chosen, and the camera then centers on the
     * current location instead.
     */
    private int selectedPlacePosition;
    /**
     * Held in a static field, so the latest PlacesActivity to run onCreate owns it.
     */
    public static ImageView errorOverlay;
    /**
     * Becomes true on the first global layout in which the map view has a nonzero width and
     * height; centerOnCurrentLocation does nothing until then.
     */
    private boolean isLayedOut;

    /**
     * Runs for each "LocationReceived" broadcast. The position marker is updated first because the
     * range circle is centered on it, and cards are rebuilt so their distances and times follow
     * the new position.
     */
    private BroadcastReceiver locationUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadCurrentLocationMarker();
            reloadRemainingRangeMarker();
            reloadPlacesScrollView();
            refreshInfoWindowContents();
        }
    };
    /**
     * Null while no GPS location is known or the map isn't ready; the range circle and camera
     * centering depend on it.
     */
    private Marker currentLocationMarker = null;
    private Circle remainingRangeMarker = null;
    /**
     * Built in the same order as places, so showInfoWindowForPlaceAtIndex can index it with a card
     * position.
     */
    private ArrayList<Marker> placesMarkerList = new ArrayList<>();

    @Override
    protected SupportMapFragment findMapFragment() {
        return (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_neu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);

        //available values: -1 = no centering @ place, 0-n = place index in list the user has clicked on
        selectedPlacePosition = this.getIntent().getIntExtra("Position", -1);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        errorOverlay = (ImageView) findViewById(R.id.error_overlay_places);
        errorOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent in = new Intent(PlacesActivity.this, ErrorHandlingActivity.class);
                startActivity(in);
            }
        });
        scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView_places);
        placesContainer = (LinearLayout) findViewById(R.id.customContainer);

        FloatingActionButton addPlaceFloatingButton = (FloatingActionButton) findViewById(R.id.addPlaceFloatingActionButton);

        RelativeLayout closeImageButton = (RelativeLayout) findViewById(R.id.closeImageButtonContainer);

        noPlacesView = (RelativeLayout) findViewById(R.id.relativeLayout_noPlaces);
        textNoPlaces = (TextView) findViewById(R.id.textView_noPlaces);
        TextViewCompat.setTextAppearance(textNoPlaces, R.style.RobotoItalic);

        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        bitmapForCurrentLocation = BitmapFactory.decodeResource(getResources(), R.drawable.reichweite_boat);

        // A new place is added at the camera target, which is the center of the visible map.
        addPlaceFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (map != null) {
                    PlacesActivity.this.addNewPlaceAtPosition(map.getCameraPosition().target);
                }
            }
        });

        // Stores the current zoom in Utilities.zoomLevel before closing, so it is available to
        // code after this screen is gone.
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (map != null) {
                    Utilities.zoomLevel = map.getCameraPosition().zoom;
                }
                finish();
            }
        });

        // Called after setContentView because the map fragment's view has to exist before its tree
        // observer can be reached.
        startViewTreeObserving();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps broadcasts from updating the map
        // while the screen isn't visible.
        startTrackingLocation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopTrackingLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes every map object this screen added and drops the references to them.
        clearCurrentLocationMarker();
        clearRemainingRangeMarker();
        clearPlacesMarker();
        // The static overlay is dropped while it is still this screen's, so the screen can be freed.
        if (errorOverlay == findViewById(R.id.error_overlay_places)) {
            errorOverlay = null;
        }
    }

    /**
     * Start receiving location update broadcasts.
     */
    private void startTrackingLocation() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(locationUpdateReceiver, new IntentFilter("LocationReceived"));
    }

    /**
     * Stop receiving location update broadcasts.
     */
    private void stopTrackingLocation() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(locationUpdateReceiver);
    }

    /**
     * The MapFragment's view won't have a size until after its view hierarchy has been laid out.
     * Therefore, we attach a GlobalLayoutListener so that we'll know when this activity's views can be properly measured.
     * This starts observing.
     */
    private void startViewTreeObserving() {
        findMapFragment().getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void stopViewTreeObserving() {
        findMapFragment().getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Global layout can fire before the map view has a size; observing stops only on the first
     * pass with a nonzero width and height, so this body's work runs once.
     */
    @Override
    public void onGlobalLayout() {
        View mapView = findMapFragment().getView();
        if (mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            stopViewTreeObserving();
            isLayedOut = true;

            // A chosen place keeps the zoom that onMapReady gave it.
            if (selectedPlacePosition == -1) {
                centerOnCurrentLocation();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        map.getUiSettings().setZoomControlsEnabled(false);
        map.setOnMapLongClickListener(new AddPlaceLongClickAdapter(this));
        map.setOnMarkerDragListener(new PlaceMarkerDragListener(this));
        map.setOnInfoWindowClickListener(new PlaceInfoWindowClickListener(this));
        map.setInfoWindowAdapter(new CourseAndPlaceInfoWindowAdapter(this, this));

        reloadCurrentLocationMarker();
        reloadRemainingRangeMarker();
        reloadPlaces();

        // A chosen index is bounds-checked in zoomToPlaceAtIndex, so an index past the end of
        // places leaves the camera unchanged.
        if (selectedPlacePosition != -1) {
            zoomToPlaceAtIndex(selectedPlacePosition, false);
        } else {
            // onGlobalLayout also calls centerOnCurrentLocation when no place was chosen, since
            // either the map or the layout may be ready first and both are required.
            centerOnCurrentLocation();
        }
    }

    /**
     * Needs the map, a finished layout and a position marker. With a range circle, the camera fits
     * a box through the points at the circle's radius to the north, east, south and west, with 50
     * pixels of padding; for a 10 km range the box is about 20 km across.
     */
    private void centerOnCurrentLocation() {
        if (map != null && isLayedOut && currentLocationMarker != null) {
            //fit the remaining range circle into the visible area
            LatLng center = currentLocationMarker.getPosition();

            CameraUpdate update;

            if (remainingRangeMarker != null) {
                double radius = remainingRangeMarker.getRadius();
                update = CameraUpdateFactory.newLatLngBounds(LatLngBounds.builder().include(SphericalUtil.computeOffset(center, radius, 0)).include(SphericalUtil.computeOffset(center, radius, 90)).include(SphericalUtil.computeOffset(center, radius, 180)).include(SphericalUtil.computeOffset(center, radius, 270)).build(), 50);
            } else {
                //Center on current location with the overview zoom level as fallback
                update = CameraUpdateFactory.newLatLngZoom(center, MapZoomLevel.OVERVIEW.getZoom());
            }

            map.moveCamera(update);
        }
    }

    /**
     * Creates the marker once and only moves and rotates it afterwards. When the location becomes
     * null the marker is removed, and when the map isn't ready nothing happens.
     */
    private void reloadCurrentLocationMarker() {
        final float heading = TorqTracLocationManager.get().getHeading();
        Location currentLocation = TorqTracLocationManager.get().getCurrentGpsLocation();
        if (currentLocation == null && currentLocationMarker != null) {
            clearCurrentLocationMarker();
        } else if (map != null && currentLocation != null) {
            LatLng position = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            if (currentLocationMarker == null) {
                // Anchor 0.5, 0.5 centers the icon on the position so that rotating it by the
                // heading turns it in place.
                currentLocationMarker = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmapForCurrentLocation)).position(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())).alpha(1.0f).rotation(heading).anchor(0.5f, 0.5f));
            } else if (currentLocationMarker != null) {
                currentLocationMarker.setPosition(position);
                currentLocationMarker.setRotation(heading);
            }
        }
    }

    private void clearCurrentLocationMarker() {
        if (currentLocationMarker != null) {
            currentLocationMarker.remove();
            currentLocationMarker = null;
        }
    }

    /**
     * The circle is always removed first and redrawn only when the map, a smoothed message with
     * valid battery charge and range, and a position marker all exist; otherwise no circle stays
     * on the map.
     */
    private void reloadRemainingRangeMarker() {
        clearRemainingRangeMarker();

        final SmoothedMelvazaBusMessage smoothedMessage = SmoothingManager.get().getLastSmoothedMessage();
        if (map != null && smoothedMessage != null && smoothedMessage.isBatteryChargeValid() && smoothedMessage.isRangeMilesValid() && currentLocationMarker != null) {

            // The message reports range in nautical miles, but circle radii are in meters.
            double rangeInMeters = Utilities.getMeterFromNauticalMiles(smoothedMessage.getRangeInNauticalMiles());

            remainingRangeMarker = map.addCircle(new CircleOptions().center(currentLocationMarker.getPosition()).radius(rangeInMeters).strokeWidth(15).zIndex(20).strokeColor(ContextCompat.getColor(this, R.color.orange)));
        }
    }

    private void clearRemainingRangeMarker() {
        if (remainingRangeMarker != null) {
            remainingRangeMarker.remove();
            remainingRangeMarker = null;
        }
    }

    /**
     * Rebuilds every place marker from the current places list. Markers are draggable so
     * PlaceMarkerDragListener can move a place, and their snippets carry the ids used by
     * findPlaceForMarker.
     */
    private void reloadPlacesMarker() {
        clearPlacesMarker();
        if (map != null) {
            for (POILocation place : places) {
                long id = place.getId();
                String color = place.getColor();

                String originalPlaceTitle = place.getName();
                String presentablePlaceTitle = PlaceUtils.getUserPresentablePlaceTitle(originalPlaceTitle);

                float latitude = place.getLatitude();
                float longitude = place.getLongitude();

                Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(PlaceColorUtil.getMarkerResourceBitmapBasedOnPlaceColor(color)).title(presentablePlaceTitle).draggable(true).snippet(PLACE_MARKER_SNIPPET_PREFIX + id));
                placesMarkerList.add(marker);
            }
        }
    }

    private void clearPlacesMarker() {
        if (placesMarkerList != null) {
            for (Marker marker : placesMarkerList) {
                marker.remove();
            }
            placesMarkerList.clear();
        }
    }

    /**
     * Compares the whole snippet rather than a prefix, so the marker for id 12 ("place:12") does
     * not match id 1. Markers without a snippet, such as the position marker, never match.
     */
    private boolean isMarkerForPlaceWithId(Marker marker, long placeId) {
        return marker.getSnippet() != null && marker.getSnippet().equals(PLACE_MARKER_SNIPPET_PREFIX + placeId);
    }

    /**
     * Always uses the overview zoom. Card taps animate the move, while the initial move from the
     * intent is instant.
     */
    private void zoomToPlaceAtIndex(int position, boolean animated) {
        if (map != null) {
            if (position >= 0 && position < places.size()) {
                POILocation place = places.get(position);

                MapZoomLevel zoomLevel = MapZoomLevel.OVERVIEW;

                CameraPosition newCameraPosition = new CameraPosition.Builder().target(new LatLng(place.getLatitude(), place.getLongitude())).zoom(zoomLevel.getZoom()).build();

                CameraUpdate update = CameraUpdateFactory.newCameraPosition(newCameraPosition);
                if (animated) {
                    map.animateCamera(update, null);
                } else {
                    map.moveCamera(update);
                }
            }
        }
    }

    /**
     * Relies on placesMarkerList having the same order as the cards built from places.
     */
    private void showInfoWindowForPlaceAtIndex(int position) {
        Marker marker = placesMarkerList.get(position);
        marker.showInfoWindow();
    }

    @Override
    public void addNewPlaceAtPosition(LatLng position) {
        if (map != null) {
            Utilities.zoomLevel = map.getCameraPosition().zoom;
            POILocation place = DataManager.get().insertPOILocation("metalic_blue", false, null, (float) position.latitude, (float) position.longitude);

            reloadPlaces();
            reloadPlacesMarker();

            showDetailsPlaceActivityForPlace(place);
        }
    }

    @Override
    public void showDetailsPlaceActivityForPlace(POILocation place) {
        AddPlaceBottomSheetDialog bottomSheetDialogFragment = AddPlaceBottomSheetDialog.newInstance(place);

        bottomSheetDialogFragment.show(getSupportFragmentManager(), AddPlaceBottomSheetDialogTag);
    }

    @Override
    public POILocation findPlaceForMarker(Marker marker) {
        for (POILocation location : places) {
            if (isMarkerForPlaceWithId(marker, location.getId())) {
                return location;
            }
        }
        return null;
    }

    @Override
    public void placeUpdated(POILocation place) {
        DataManager.get().updatePOILocation(place);
        reloadPlaces();
    }

    //Refresh GUI elements
    @Override
    public void refreshPlaces() {
        // The position marker is reloaded before the range circle because the circle is centered
        // on that marker.
        reloadCurrentLocationMarker();
        reloadRemainingRangeMarker();
        refreshInfoWindowContents();
        reloadPlaces();
    }

    /**
     * Fetches all places again, sorts them with the distance comparator, and then rebuilds cards,
     * markers and visibility, so every index-based lookup matches the new order.
     */
    private void reloadPlaces() {
        places = DataManager.get().fetchAllPOIObjects();
        Collections.sort(places, new POIToCurrentLocationDistanceComparator());

        reloadPlacesScrollView();
        reloadPlacesMarker();

        updatePlacesUiVisibility();
    }

    private void refreshInfoWindowContents() {
        if (currentLocationMarker != null && currentLocationMarker.isInfoWindowShown()) {
            currentLocationMarker.showInfoWindow();
        }

        for (Marker marker : placesMarkerList) {
            if (marker.isInfoWindowShown()) {
                marker.showInfoWindow();
            }
        }
    }

    private void reloadPlacesScrollView() {
        // Every card is removed and recreated, so click listeners never refer to stale views.
        placesContainer.removeAllViewsInLayout();

        final TorqTracLocationManager locationManager = TorqTracLocationManager.get();
        final DistanceUnit distanceUnit = UnitsManager.get().getCurrentDistanceUnit();

        for (POILocation place : places) {
            String unit = getResources().getString(distanceUnit.getResourceIdForSign());
            // The distance is computed from the latest GPS location in the user's current distance
            // unit.
            double distance = Utilities.getDistanceToPoi(locationManager.getCurrentGpsLocation(), place.getLatitude(), place.getLongitude(), distanceUnit);

            String distanceTo = DistanceUnit.DECIMAL_FORMAT.format(distance) + " " + unit;
            // The time estimate uses the best known speed in knots, with the hours sign read
            // through MainActivity.mContext.
            String timeTo = Utilities.getTimeToPoi(locationManager.getBestSpeedInKnots(), locationManager.getCurrentGpsLocation(), place.getLatitude(), place.getLongitude()) + MainActivity.mContext.getResources().getString(R.string.unit_hours);

            CustomPlaceView customPlaceView = new CustomPlaceView(this, null);

            placesContainer.addView(customPlaceView);

            String originalPlaceTitle = place.getName();
            String presentablePlaceTitle = PlaceUtils.getUserPresentablePlaceTitle(originalPlaceTitle);

            //Shorten the place name if the place name is longer than 12 characters
            if (presentablePlaceTitle.length() > 12) {
                // For example, "Harbour entrance" (16 characters) becomes "Harbour ent..."; a
                // title of exactly 12 characters is shown whole.
                String shortName = presentablePlaceTitle.substring(0, 11) + "...";
                customPlaceView.setTitleText(shortName);
            } else {
                customPlaceView.setTitleText(presentablePlaceTitle);
            }

            customPlaceView.setTimeText(timeTo);
            customPlaceView.setDistanceText(distanceTo);
            customPlaceView.setColorValue(place.getColor());

            customPlaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up at click time from the card's place among the
                    // container's children, and that index matches both places and
                    // placesMarkerList.
                    int position = placesContainer.indexOfChild(v);
                    zoomToPlaceAtIndex(position, true);
                    showInfoWindowForPlaceAtIndex(position);
                }
            });
        }

        updatePlacesUiVisibility();
    }

    /**
     * An empty list hides the card strip and shows the no-places view and text; any place reverses
     * this.
     */
    private void updatePlacesUiVisibility() {
        if (places.isEmpty()) {
            //text need to be emphasized if there are NO places
            scrollView.setVisibility(View.INVISIBLE);
            scrollView.setEnabled(false);

            noPlacesView.setVisibility(View.VISIBLE);
            noPlacesView.setEnabled(true);

            textNoPlaces.setVisibility(View.VISIBLE);
            textNoPlaces.setEnabled(true);
        } else {
            noPlacesView.setVisibility(View.INVISIBLE);
            noPlacesView.setEnabled(false);

            textNoPlaces.setVisibility(View.INVISIBLE);
            textNoPlaces.setEnabled(false);

            scrollView.setVisibility(View.VISIBLE);
            scrollView.setEnabled(true);
        }
    }
}
