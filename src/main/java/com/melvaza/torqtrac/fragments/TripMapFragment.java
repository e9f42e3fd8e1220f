/*
 * Shows a trip's route on a Google map: either a stored trip looked up by id, or the live
 * recording when no trip is set. The route is split into segments by engine state and drawn orange
 * where the engine runs and white where it doesn't. The live route grows one point at a time by
 * redrawing an open segment and removing the copy before it. A position marker appears only in
 * live mode and is refreshed from local "LocationReceived" broadcasts. The route is drawn from
 * both onResume and onMapReady, since either may come last, but camera bounds fitting waits until
 * the map view has a real size. onPause wipes the map and the drawing state, so the next resume
 * redraws the whole route.
 */
package com.melvaza.torqtrac.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.melvaza.torqtrac.GPSLocation;
import com.melvaza.torqtrac.R;
import com.melvaza.torqtrac.Trip;
import com.melvaza.torqtrac.location.TorqTracLocationManager;
import com.melvaza.torqtrac.map.MapZoomLevel;
import com.melvaza.torqtrac.trips.TripRecordingManager;
import com.melvaza.torqtrac.trips.TripState;
import com.melvaza.torqtrac.util.DataManager;
import com.melvaza.torqtrac.util.math.GPSLocationUtil;
import com.melvaza.torqtrac.util.views.BitmapUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Listens for layout passes because a bounds camera update with padding needs a map view that
 * already has a size; onGlobalLayout sets isLayedOut once that holds.
 */
public class TripMapFragment extends TorqTracMapFragment implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TRIP_ID_ARGUMENTS_KEY = "tripId";
    private static final String ALLOW_PAN_AND_ZOOM_ARGUMENTS_KEY = "allowPanAndZoom";
    private static final String SHOW_TRIP_RECORDING_STATE_ARGUMENTS_KEY = "showTripRecordingState";

    /**
     * Length of the animated camera moves used by updateUi.
     */
    private static final int CAMERA_UPDATE_DURATION_IN_MILLIS = 500;

    /**
     * Implemented by the parent fragment or the activity to receive map taps; see onAttach.
     */
    public interface TripMapFragmentListener {
        void onMapClicked(LatLng latLng);
    }

    /**
     * Live-recording map with gestures off and the recording indicator shown.
     */
    public static TripMapFragment newInstance() {
        return newInstance(false);
    }

    /**
     * A trip id of -1 means no stored trip, so the fragment follows the live recording.
     */
    public static TripMapFragment newInstance(boolean allowPanAndZoom) {
        return newInstance(-1, allowPanAndZoom, true);
    }

    /**
     * Stored trip, gestures allowed, recording indicator hidden.
     */
    public static TripMapFragment newInstance(long tripId) {
        return newInstance(tripId, true, false);
    }

    /**
     * The values travel in the arguments bundle so they can be read back in onCreate after the
     * fragment is recreated.
     */
    public static TripMapFragment newInstance(long tripId, boolean allowPanAndZoom, boolean showTripRecordingState) {
        Bundle arguments = new Bundle();
        arguments.putLong(TRIP_ID_ARGUMENTS_KEY, tripId);
        arguments.putBoolean(ALLOW_PAN_AND_ZOOM_ARGUMENTS_KEY, allowPanAndZoom);
        arguments.putBoolean(SHOW_TRIP_RECORDING_STATE_ARGUMENTS_KEY, showTripRecordingState);
        TripMapFragment fragment = new TripMapFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Null means live mode; set only in onCreate.
     */
    private Trip trip;
    private Marker currentLocationMarker;
    /**
     * Points of the open segment, one run of equal engine state; its first point may be the last
     * point of the previous segment so the two lines touch.
     */
    private LinkedList<GPSLocation> currentLocationsToDraw;
    /**
     * Options of the open segment; its point list grows across calls to
     * updateCurrentTripRoutePolylines.
     */
    private PolylineOptions lastPolylineOptions;
    /**
     * Newest drawn copy of the open segment.
     */
    private Polyline lastPolyline;
    /**
     * Copy drawn one update earlier; it is removed on the next update that keeps the engine state.
     */
    private Polyline nextToLastPolyline;
    private boolean isLayedOut;
    /**
     * Guards updateUi and the location receiver so nothing is drawn while paused.
     */
    private boolean isResumed;

    private boolean allowPanAndZoom;
    /**
     * Default matches the one onCreate uses when the bundle lacks the key.
     */
    private boolean showTripRecordingState = true;

    private View tourIsTrackingIndicator;
    private Animation anim;

    /**
     * Decoded in onCreateView and used as the position marker icon.
     */
    public Bitmap bitmapForCurrentLocation;

    private TripMapFragmentListener listener;

    public TripMapFragment() {

        currentLocationMarker = null;
        currentLocationsToDraw = new LinkedList<GPSLocation>();
        lastPolylineOptions = null;
        lastPolyline = null;
        nextToLastPolyline = null;
    }

    @Override
    protected SupportMapFragment findMapFragment() {

        // The map lives in a child fragment declared in this fragment's layout.
        return (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_tour);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            long tripId = arguments.getLong(TRIP_ID_ARGUMENTS_KEY, -1);
            // The -1 sentinel leaves trip null. If the lookup returns null, the fragment also
            // falls back to live mode.
            if (tripId != -1) {
                trip = DataManager.get().getTripForId(tripId);
            }

            allowPanAndZoom = arguments.getBoolean(ALLOW_PAN_AND_ZOOM_ARGUMENTS_KEY, false);
            showTripRecordingState = arguments.getBoolean(SHOW_TRIP_RECORDING_STATE_ARGUMENTS_KEY, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // clear possible old trip route
        TripRecordingManager tripRecordingManager = TripRecordingManager.get();
        // While a recording runs, the existing route lines are kept.
        if (!tripRecordingManager.isRecording()) {
            clearTripRoutePolylines();
        }

        View view = inflater.inflate(R.layout.fragment_trip_map, container, false);

        anim = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_animation);
        tourIsTrackingIndicator = view.findViewById(R.id.imageView_tourIndicator);
        // Stays hidden until updateUiForTripRecordingState sees the STARTED state.
        tourIsTrackingIndicator.setVisibility(View.INVISIBLE);

        bitmapForCurrentLocation = BitmapFactory.decodeResource(getResources(), R.drawable.reichweite_boat);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Layout observation starts here rather than in onCreateView because the child map
        // fragment's view is looked up through findMapFragment.
        startViewTreeObserving();
    }

    @Override
    public void onAttach(Activity context) {

        super.onAttach(context);

        // A parent fragment that implements the interface wins over the activity. If neither
        // implements it, the listener field is left unchanged.
        Object listener = null;
        if (getParentFragment() != null && getParentFragment() instanceof TripMapFragmentListener) {
            listener = getParentFragment();
        } else if (context instanceof TripMapFragmentListener) {
            listener = context;
        }
        if (listener != null) {
            this.listener = (TripMapFragmentListener) listener;
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Set before the receiver is registered, because the receiver ignores broadcasts unless
        // this flag is true.
        isResumed = true;

        startTrackingLocation();

        updateCurrentLocationMarker();

        updateCurrentTripRoutePolylines();
        // No animation on resume; the camera jumps straight to the route.
        centerOnCurrentTripRoute(false);

        updateUiForTripRecordingState();
    }

    @Override
    public void onPause() {

        super.onPause();

        // map.clear() removes every marker and polyline. The buffer and the open segment are
        // emptied too, so the next update redraws the full route through
        // initializeCurrentTripRoutePolylines and starts the open segment anew.
        currentLocationsToDraw.clear();
        // Map objects are removed by map.clear() just below, so the references are dropped rather
        // than removed one by one.
        lastPolylineOptions = null;
        lastPolyline = null;
        nextToLastPolyline = null;

        if (map != null) {
            map.clear();
        }

        // Register and unregister check the same condition, and trip never changes after onCreate,
        // so the two calls always pair up.
        stopTrackingLocation();

        isResumed = false;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Removes the marker and the tracked open-segment lines when the view goes away.
        clearCurrentLocationMarker();
        clearTripRoutePolylines();
    }

    private boolean isDisplayingLiveTrackingTrip() {

        return trip == null;
    }

    private boolean shouldDisplayCurrentLocation() {

        return isDisplayingLiveTrackingTrip();
    }

    private List<GPSLocation> getTripRouteLocations() {

        // Uses the recorder's locations in live mode while recording, and the stored trip's
        // locations when a trip is set. It returns null in live mode with no recording, so no
        // route is drawn and centering falls back to the marker.
        return trip == null && TripRecordingManager.get().isRecording() ? TripRecordingManager.get().getTripLocations() : (trip != null ? trip.getLocations() : null);
    }

    private void startTrackingLocation() {

        if (shouldDisplayCurrentLocation()) {
            // The action string must match the one the location broadcaster sends.
            IntentFilter filter = new IntentFilter("LocationReceived");

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.locationUpdateReceiver, filter);
        }
    }

    private void stopTrackingLocation() {

        if (shouldDisplayCurrentLocation()) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.locationUpdateReceiver);
        }
    }

    private void startViewTreeObserving() {

        findMapFragment().getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void stopViewTreeObserving() {

        findMapFragment().getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {

        View mapView = findMapFragment().getView();

        // A layout pass can still report a zero size. The listener stays attached until a pass
        // with positive width and height, then removes itself, so centering runs once here.
        if (mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            stopViewTreeObserving();
            isLayedOut = true;

            centerOnCurrentTripRoute(false);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        super.onMapReady(googleMap);


        // Zoom buttons are always hidden; every other gesture follows the allowPanAndZoom
        // argument.
        map.getUiSettings().setZoomControlsEnabled(false);

        map.getUiSettings().setAllGesturesEnabled(allowPanAndZoom);

        // The map may become ready after onResume already ran with a null map, so the marker and
        // route are drawn again here.
        updateCurrentLocationMarker();

        updateCurrentTripRoutePolylines();
        centerOnCurrentTripRoute(false);
    }

    @Override
    public void onMapClick(LatLng latLng) {

        if (listener != null) {
            listener.onMapClicked(latLng);
        }
    }

    private void updateCurrentLocationMarker() {

        updateCurrentLocationMarker(false);
    }

    /**
     * The marker is removed and recreated on each call rather than moved. It is rotated to the
     * current heading and anchored at its centre so the icon sits on the location.
     */
    private void updateCurrentLocationMarker(boolean keepInCenter) {

        TorqTracLocationManager locationManager = TorqTracLocationManager.get();
        Location currentLocation = locationManager.getCurrentGpsLocation();

        clearCurrentLocationMarker();

        // Nothing is drawn without a map, while detached, without a GPS fix, or when a stored trip
        // is shown.
        if (map != null && isAdded() && currentLocation != null && shouldDisplayCurrentLocation()) {
            LatLng center = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmapForCurrentLocation)).position(center).alpha(1.0f);
            markerOptions.rotation(locationManager.getHeading()).anchor(0.5f, 0.5f);

            currentLocationMarker = map.addMarker(markerOptions);

            if (keepInCenter) {
                MapZoomLevel zoomLevel = MapZoomLevel.OVERVIEW;
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(center, zoomLevel.getZoom());
                map.moveCamera(update);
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
     * A route with at least two points is framed by a bounds box built from its northern,
     * southern, western and eastern points, with 150 px padding. Otherwise the camera centres on
     * the marker at OVERVIEW zoom. With neither, the camera is left alone, which includes a
     * one-point route with no marker.
     */
    private void centerOnCurrentTripRoute(boolean animated) {

        List<GPSLocation> tripLocations = getTripRouteLocations();

        if (map != null) {
            // isLayedOut is required because the bounds update needs a measured map view; before
            // that, the marker fallback is used.
            if (isLayedOut && tripLocations != null && tripLocations.size() > 1) {
                LatLng north = GPSLocationUtil.getPointNorth(tripLocations, true);
                LatLng south = GPSLocationUtil.getPointSouth(tripLocations, true);
                LatLng west = GPSLocationUtil.getPointWest(tripLocations, true);
                LatLng east = GPSLocationUtil.getPointEast(tripLocations, true);

                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(LatLngBounds.builder().include(north).include(south).include(east).include(west).build(), 150);
                if (animated) {
                    map.animateCamera(update, CAMERA_UPDATE_DURATION_IN_MILLIS, null);
                } else {
                    map.moveCamera(update);
                }
            } else if (currentLocationMarker != null) {
                // If we have no map bounds set, we center on the current location zoomed out
                MapZoomLevel zoomLevel = MapZoomLevel.OVERVIEW;
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(currentLocationMarker.getPosition(), zoomLevel.getZoom());
                if (animated) {
                    map.animateCamera(update, CAMERA_UPDATE_DURATION_IN_MILLIS, null);
                } else {
                    map.moveCamera(update);
                }
            }
        }
    }

    /**
     * Each call appends the newest route location to the open segment and draws the whole open
     * segment again as a new line. The copy from two calls ago is removed, so two copies overlap
     * at most. For example, with route A(on),B(on),C(off) and an empty buffer: initialize draws
     * A-B orange and leaves [B,C]. The white open line B-C is then drawn. When D(off) arrives,
     * B-C-D is drawn over it.
     */
    private void updateCurrentTripRoutePolylines() {

        List<GPSLocation> tripLocations = getTripRouteLocations();

        if (map != null && tripLocations != null && !tripLocations.isEmpty()) {
            GPSLocation lastLocationInTrip = tripLocations.get(tripLocations.size() - 1);

            if (!currentLocationsToDraw.isEmpty()) {
                GPSLocation lastLocationInCurrentPolyline = currentLocationsToDraw.getLast();

                if (lastLocationInCurrentPolyline != null) {
                    // With the same engine state, the open segment continues. With a different
                    // state, the old segment's lines are kept as a finished segment, and a new
                    // segment starts at the last buffered point.
                    if (lastLocationInCurrentPolyline.getEngineRunning() == lastLocationInTrip.getEngineRunning()) {
                        if (nextToLastPolyline != null) {
                            nextToLastPolyline.remove();
                        }
                    } else {
                        // Engine started or stopped again, clear points for current polyline and create a new one with last point
                        currentLocationsToDraw.clear();
                        currentLocationsToDraw.add(lastLocationInCurrentPolyline);
                        lastPolylineOptions = null;
                        lastPolyline = null;
                        nextToLastPolyline = null;
                    }
                }
            } else {
                // An empty buffer means nothing is drawn yet (first call, or after onPause or a
                // stop), so the full route is rebuilt from the start.
                initializeCurrentTripRoutePolylines(tripLocations);
            }

            // Add the current point to have a point overlap with the previous polyline and make sure that they are touching
            currentLocationsToDraw.add(lastLocationInTrip);

            if (lastPolylineOptions == null) {
                lastPolylineOptions = new PolylineOptions();
                lastPolylineOptions.width(10.0f);
                // The colour is fixed when the segment's options are created, from the state of
                // the location that opened it.
                lastPolylineOptions.color(lastLocationInTrip.getEngineRunning() ? ContextCompat.getColor(getContext(), R.color.orange_line) : Color.WHITE);
            }

            for (GPSLocation location : currentLocationsToDraw) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

                // Coordinates already in the list are skipped, so the overlap point and repeated
                // calls with an unchanged newest location add no vertices.
                if (!lastPolylineOptions.getPoints().contains(latLng)) {
                    lastPolylineOptions.getPoints().add(latLng);
                }
            }

            // The previous copy is kept in nextToLastPolyline until the next call, so the map
            // always shows the segment while the new copy is added.
            nextToLastPolyline = lastPolyline;
            lastPolyline = map.addPolyline(lastPolylineOptions);
        }
    }

    /**
     * Walks the whole route and draws each finished engine-state segment at once. Those lines
     * aren't stored in fields, so only map.clear() removes them. The last, unfinished run is left
     * in the buffer for the caller to draw as the open segment. The caller ensures the list is not
     * empty.
     */
    private void initializeCurrentTripRoutePolylines(List<GPSLocation> tripLocations) {

        LinkedList<GPSLocation> drawLoc = new LinkedList<GPSLocation>();

        boolean engineRunning = false;
        drawLoc.add(tripLocations.get(0));

        for (int i = 1; i < tripLocations.size(); i++) {
            GPSLocation previousLocation = tripLocations.get(i - 1);
            GPSLocation loc = tripLocations.get(i);

            if (loc.getEngineRunning() == previousLocation.getEngineRunning()) {
                drawLoc.add(loc);
                engineRunning = loc.getEngineRunning();
            } else {
                // Engine started or stopped again
                PolylineOptions polyline = getPolylineOptionsForPartialTripRoute(drawLoc, engineRunning);

                map.addPolyline(polyline);

                // Add last and current point
                drawLoc.clear();
                // The previous point is repeated so adjacent segments share a vertex and appear
                // joined.
                drawLoc.add(previousLocation);
                drawLoc.add(loc);
                engineRunning = loc.getEngineRunning();
            }
        }

        // The buffer is empty here because the caller only comes here when it was empty.
        currentLocationsToDraw.addAll(drawLoc);
    }

    /**
     * Width 10, orange while the engine runs and white otherwise; repeated coordinates are
     * dropped.
     */
    private PolylineOptions getPolylineOptionsForPartialTripRoute(List<GPSLocation> locations, boolean engineRunning) {

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(10.0f);
        polylineOptions.color(engineRunning ? ContextCompat.getColor(getContext(), R.color.orange_line) : Color.WHITE);

        for (GPSLocation location : locations) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

            if (!polylineOptions.getPoints().contains(latLng)) {
                polylineOptions.getPoints().add(latLng);
            }
        }

        return polylineOptions;
    }

    /**
     * Only the two tracked open-segment copies are removed; finished segments stay until the map
     * is cleared.
     */
    private void clearTripRoutePolylines() {

        lastPolylineOptions = null;

        if (lastPolyline != null) {
            lastPolyline.remove();
            lastPolyline = null;
        }

        if (nextToLastPolyline != null) {
            nextToLastPolyline.remove();
            nextToLastPolyline = null;
        }
    }

    /**
     * PAUSED only stops the indicator. STOPPED also wipes the live map and the drawing state, so
     * the finished recording's route disappears and only the marker is redrawn. Any other state
     * changes nothing.
     */
    public void updateUiForTripRecordingState() {

        TripRecordingManager tripRecordingManager = TripRecordingManager.get();
        if (tripRecordingManager.getCurrentTripState() == TripState.STARTED) {
            startTripRecordingAnimation();
        } else if (tripRecordingManager.getCurrentTripState() == TripState.PAUSED) {
            stopTripRecordingAnimation();
        } else if (tripRecordingManager.getCurrentTripState() == TripState.STOPPED) {
            stopTripRecordingAnimation();

            if (isDisplayingLiveTrackingTrip()) {
                if (map != null) {
                    map.clear();
                }

                currentLocationsToDraw.clear();
                lastPolylineOptions = null;
                lastPolyline = null;
                nextToLastPolyline = null;

                updateCurrentLocationMarker();
            }
        }
    }

    private void startTripRecordingAnimation() {

        // The indicator shows only when the arguments asked for the recording state; stopping
        // hides it in every case.
        if (showTripRecordingState) {
            tourIsTrackingIndicator.setVisibility(View.VISIBLE);
            anim.setRepeatCount(Animation.INFINITE);
            tourIsTrackingIndicator.startAnimation(anim);
        }
    }

    private void stopTripRecordingAnimation() {

        tourIsTrackingIndicator.setVisibility(View.INVISIBLE);
        // The repeat count is reset from INFINITE; the view is hidden either way.
        anim.setRepeatCount(0);
    }

    public void updateUi() {

        // Called from outside; it does nothing while paused or detached.
        if (isResumed && getActivity() != null) {
            updateCurrentLocationMarker();

            List<GPSLocation> tripLocations = getTripRouteLocations();

            if (tripLocations != null && !tripLocations.isEmpty()) {
                updateCurrentTripRoutePolylines();

                // The camera follows the route only when the user can't pan or zoom, so it never
                // fights user gestures.
                if (!allowPanAndZoom) {
                    centerOnCurrentTripRoute(true);
                }
            }
        }
    }

    public void takeAndSaveSnapshot(final long tripId) {

        // The map must be ready, since map is used here without a null check. The image is saved
        // as "tour" plus the trip id plus ".png".
        map.snapshot(new GoogleMap.SnapshotReadyCallback() {

            public void onSnapshotReady(Bitmap snapshot) {

                BitmapUtils.saveToFileInScreenshotsDirectory(TripMapFragment.this.getContext(), snapshot, "tour" + tripId + ".png");
            }
        });
    }

    public void takeSnapshot(GoogleMap.SnapshotReadyCallback snapshotReadyCallback) {

        // The map must be ready; the caller's callback receives the bitmap.
        map.snapshot(snapshotReadyCallback);
    }

    private BroadcastReceiver locationUpdateReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            // Broadcasts that arrive after onPause are ignored.
            if (isResumed) {
                updateCurrentLocationMarker();
            }
        }
    };
}
