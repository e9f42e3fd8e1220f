/*
 * Shows a non-interactive map with the current position, a circle for the remaining range and a
 * marker for each stored place, plus a list of the same places sorted by distance. While the
 * fragment is resumed, a local "LocationReceived" broadcast triggers a rebuild of the position
 * marker, then the range circle centered on it, then any open info windows, and finally animates
 * the camera. The camera moves only once the map exists, its view has a non-zero size and a
 * position marker exists; later layout or location events retry until then. Places are reloaded
 * from the database on resume and when the map is ready. Each place marker carries a "place:<id>"
 * snippet so that a marker can be traced back to its place.
 */
package com.melvaza.torqtrac.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvaza.torqtrac.MainActivity;
import com.melvaza.torqtrac.POILocation;
import com.melvaza.torqtrac.PlacesActivity;
import com.melvaza.torqtrac.R;
import com.melvaza.torqtrac.location.TorqTracLocationManager;
import com.melvaza.torqtrac.map.MapPlacesCallback;
import com.melvaza.torqtrac.map.MapZoomLevel;
import com.melvaza.torqtrac.map.PlaceInfoWindowClickListener;
import com.melvaza.torqtrac.map.PlaceMarkerDragListener;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map listeners and the info window adapter receive this fragment as their MapPlacesCallback,
 * so they add, look up, show and save places through the methods below.
 */
public class MapTabFragment extends TorqTracMapFragment implements
        MapPlacesCallback, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * A marker's snippet is this prefix followed by the place id; for example, id 42 gives
     * "place:42". isMarkerForPlaceWithId compares the whole string, so "place:4" does not match
     * place 42.
     */
    private static final String PLACE_MARKER_SNIPPET_PREFIX = "place:";

    private static final String AddPlaceBottomSheetDialogTag = "MapTabFragmentAddPlaceBottomSheet";

    /**
     * Created in onCreateView. reloadPlaces uses it, so reloadPlaces must not run before the view
     * exists.
     */
    private PlaceAdapter placeAdapter;

    // Is the map layed out.
    private boolean isLayedOut;

    // The POI places fetched from the database
    private List<POILocation> places;

    /**
     * Order matters: the range circle is centered on the position marker, so the marker is updated
     * first; the camera then fits the new circle.
     */
    private BroadcastReceiver locationUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadCurrentLocationMarker();
            reloadRemainingRangeMarker();
            refreshInfoWindowContents();
            centerOnCurrentLocation(true);
        }
    };

    /**
     * Null until both a map and a GPS fix exist. It is set back to null when the fix is lost or
     * the view is destroyed.
     */
    private Marker currentLocationMarker = null;
    /**
     * Null when the range data is missing or invalid, or when the range is 10 m or less.
     * centerOnCurrentLocation then falls back to a fixed zoom.
     */
    private Circle remainingRangeMarker = null;
    /**
     * Decoded once in onCreate and reused for every position marker created later.
     */
    private Bitmap bitmapForCurrentLocation;
    /**
     * Holds exactly the markers added by the last reloadPlacesMarker; they are removed from the
     * map and the list is emptied before each rebuild.
     */
    private ArrayList<Marker> placesMarkerList = new ArrayList<Marker>();

    @Override
    protected SupportMapFragment findMapFragment() {
        // The map is a child fragment of the inflated layout, so it can be found only after
        // onCreateView.
        return (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets this fragment take part in the options menu callbacks.
        setHasOptionsMenu(true);

        // getContext() is available here because onCreate runs after the fragment is attached.
        bitmapForCurrentLocation = loadCurrentLocationMarkerBitmap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_new, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.placesRecyclerView);
        placeAdapter = new PlaceAdapter();
        recyclerView.setAdapter(placeAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A camera update built from bounds with padding throws if the map has not been laid out
        // yet, so centering waits for the layout listener to set isLayedOut.
        startViewTreeObserving();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered only while the fragment is resumed; onPause unregisters it,
        // so no location updates reach a paused fragment.
        startTrackingLocation();
        // Reloading on every resume makes the list and markers reflect database changes made while
        // this tab was not visible.
        reloadPlaces();
    }

    @Override
    public void onPause() {
        super.onPause();

        stopTrackingLocation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // reloadCurrentLocationMarker creates a marker only when the field is null, so the map
        // objects are removed and the fields cleared here. This lets a recreated map receive fresh
        // markers.
        clearCurrentLocationMarker();
        clearRemainingRangeMarker();
        clearPlacesMarker();
    }

    private void startTrackingLocation() {
        // This action string must match the one the location broadcast is sent with.
        IntentFilter filter = new IntentFilter("LocationReceived");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(locationUpdatedReceiver, filter);
    }

    private void stopTrackingLocation() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(locationUpdatedReceiver);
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
        // Global layout can fire before the map has a size; the check waits until both width and
        // height are positive.
        if (mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            // The listener is removed after the first sized layout, so the camera is not
            // re-centered on every later layout pass.
            stopViewTreeObserving();

            isLayedOut = true;

            centerOnCurrentLocation(false);
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        super.onMapReady(googleMap);

        // Disable gesture support.
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        // The drag listener and info-window click listener call back into this fragment to look
        // up, show and save places.
        googleMap.setOnMarkerDragListener(new PlaceMarkerDragListener(this));
        googleMap.setOnInfoWindowClickListener(new PlaceInfoWindowClickListener(this));

        googleMap.setInfoWindowAdapter(
                new CourseAndPlaceInfoWindowAdapter(getContext(), this)
        );

        // The position marker is created before the range circle because
        // reloadRemainingRangeMarker requires that marker.
        reloadCurrentLocationMarker();
        reloadRemainingRangeMarker();
        reloadPlaces();

        // Center Map on the current position
        centerOnCurrentLocation(false);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Because gestures are disabled, a tap anywhere on the map opens the places screen instead
        // of panning.
        Intent intentPlaces = new Intent(getContext(), PlacesActivity.class);
        startActivity(intentPlaces);
    }

    private void centerOnCurrentLocation(boolean animated) {
        // When any of the three conditions fails, the method does nothing; a later layout event or
        // location broadcast calls it again.
        if (map != null && isLayedOut && currentLocationMarker != null) {
            CameraUpdate cameraUpdate;
            LatLng center = currentLocationMarker.getPosition();

            if (remainingRangeMarker != null) {
                // The bounds include the four points at the circle's radius in the headings 0, 90,
                // 180 and 270. The whole circle therefore fits, with 50 pixels of padding.
                double radius = remainingRangeMarker.getRadius();
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds.builder()
                                .include(SphericalUtil.computeOffset(center, radius, 0))
                                .include(SphericalUtil.computeOffset(center, radius, 90))
                                .include(SphericalUtil.computeOffset(center, radius, 180))
                                .include(SphericalUtil.computeOffset(center, radius, 270))
                                .build(), 50);
            } else {
                // Without a range circle, the map centers on the position at the fixed overview
                // zoom.
                MapZoomLevel zoomLevel = MapZoomLevel.OVERVIEW;
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                        center, zoomLevel.getZoom());
            }

            // Live location updates animate the camera; initial placement and updatePlaces jump to
            // the target directly.
            if (animated) {
                map.animateCamera(cameraUpdate);
            } else {
                map.moveCamera(cameraUpdate);
            }
        }
    }

    private void reloadCurrentLocationMarker() {
        float heading = TorqTracLocationManager.get().getHeading();
        Location location = TorqTracLocationManager.get().getCurrentGpsLocation();

        // A lost fix removes the existing marker; a missing map leaves the state unchanged.
        if (location == null && currentLocationMarker != null) {
            clearCurrentLocationMarker();

        } else if (map != null && location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // A marker is created only while the fragment is attached. Otherwise the existing
            // marker is moved and turned in place, which avoids removing and re-adding it on each
            // update.
            if (isAdded() && currentLocationMarker == null) {
                currentLocationMarker = map.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmapForCurrentLocation))
                        .position(new LatLng(location.getLatitude(), location.getLongitude()))
                        .alpha(1)
                        .rotation(heading)
                        .anchor(0.5f, 0.5f)
                );
            } else if (currentLocationMarker != null) {
                currentLocationMarker.setPosition(latLng);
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
     * The old circle is always removed first, so an invalid or too-small range leaves no circle,
     * and a valid range is redrawn from the latest message.
     */
    private void reloadRemainingRangeMarker() {
        clearRemainingRangeMarker();
        SmoothedMelvazaBusMessage smoothedMessage = SmoothingManager.get().getLastSmoothedMessage();

        // The circle needs a valid charge, a valid range and the position marker, because the
        // circle is centered on that marker.
        if (map != null && isAdded() && smoothedMessage != null &&
                smoothedMessage.isBatteryChargeValid() && smoothedMessage.isRangeMilesValid() && currentLocationMarker != null) {
            double rangeInMeters = Utilities.getMeterFromNauticalMiles(
                    smoothedMessage.getRangeInNauticalMiles()
            );
            // Ranges of 10 m or less are not drawn.
            if (rangeInMeters > 10) {
                remainingRangeMarker = map.addCircle(new CircleOptions()
                        .center(currentLocationMarker.getPosition())
                        .radius(rangeInMeters)
                        .strokeWidth(15)
                        .zIndex(20)
                        .strokeColor(ContextCompat.getColor(getContext(), R.color.orange)));
            }
        }
    }

    private void clearRemainingRangeMarker() {
        if (remainingRangeMarker != null) {
            remainingRangeMarker.remove();
            remainingRangeMarker = null;
        }
    }

    private void reloadPlacesMarker() {
        // Old markers are removed first, so repeated reloads do not stack duplicate markers.
        clearPlacesMarker();
        if (map != null && isAdded()) {
            // places is assigned by reloadPlaces just before this method runs.
            for (POILocation place : places) {

                long id = place.getId();
                String color = place.getColor();

                String originalPlaceTitle = place.getName();
                String presentablePlaceTitle = PlaceUtils.getUserPresentablePlaceTitle(originalPlaceTitle);

                float latitude = place.getLatitude();
                float longitude = place.getLongitude();

                // Place markers are draggable and tagged with the id-based snippet;
                // findPlaceForMarker relies on that tag to map a marker back to its place.
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(latitude, longitude))
                        .icon(PlaceColorUtil.getMarkerResourceBitmapBasedOnPlaceColor(color))
                        .title(presentablePlaceTitle)
                        .draggable(true)
                        .snippet(PLACE_MARKER_SNIPPET_PREFIX + id));

                placesMarkerList.add(marker);
            }
        }
    }

    private boolean isMarkerForPlaceWithId(Marker marker, long placeId) {
        // The null check covers markers without a snippet, such as the current-position marker.
        return marker.getSnippet() != null && marker.getSnippet().equals(PLACE_MARKER_SNIPPET_PREFIX + placeId);
    }

    private void clearPlacesMarker() {
        if (placesMarkerList != null) {
            for (Marker m : placesMarkerList) {
                m.remove();
            }
            placesMarkerList.clear();
        }
    }

    /**
     * This may be called from a non-UI thread, so the work is posted to the UI thread, and it is
     * skipped when no activity is attached. Only the range circle and info windows change; the
     * marker and camera stay as they are.
     */
    public void updateUI(final SmoothedMelvazaBusMessage smoothedMessage) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadRemainingRangeMarker();
                    refreshInfoWindowContents();
                }
            });
        }
    }

    /**
     * Refreshes everything without animation, then reloads the places so the list and markers
     * match the database.
     */
    public void updatePlaces() {
        reloadCurrentLocationMarker();
        reloadRemainingRangeMarker();
        refreshInfoWindowContents();
        centerOnCurrentLocation(false);

        // Update PlaceList accordingly
        reloadPlaces();
    }

    /*---------------------------------------------------------------------------------------------
       * Places
       *-------------------------------------------------------------------------------------------*/

    @Override
    public void addNewPlaceAtPosition(LatLng latLng) {
        // Create a new Default place in the Database
        String placeNameDefaultText = getResources().getString(R.string.default_new_location);
        // The new place is stored with color "blue" and the localized default name, and its
        // coordinates are narrowed to float before being saved.
        POILocation place = DataManager.get().insertPOILocation("blue", false, placeNameDefaultText, (float) latLng.latitude, (float) latLng.longitude);

        // Show details page for this place
        showDetailsPlaceActivityForPlace(place);
    }

    @Override
    public void showDetailsPlaceActivityForPlace(POILocation place) {
        // The bottom sheet is shown with the parent fragment manager under a fixed tag.
        AddPlaceBottomSheetDialog placeBottomSheetDialog = AddPlaceBottomSheetDialog.newInstance(place);
        placeBottomSheetDialog.show(getFragmentManager(), AddPlaceBottomSheetDialogTag);
    }

    @Override
    public POILocation findPlaceForMarker(Marker marker) {
        // A linear search over the loaded places. It returns null for a marker that matches no
        // place, such as the position marker.
        POILocation place = null;
        for (POILocation p : places) {
            if (isMarkerForPlaceWithId(marker, p.getId())) {
                place = p;
                break;
            }
        }
        return place;
    }

    @Override
    public void placeUpdated(POILocation place) {
        // Saves to the database only; markers and the list update on the next reloadPlaces.
        DataManager.get().updatePOILocation(place);
    }

    /**
     * Receives the same list object as the fragment, already sorted by distance, so row order
     * matches that sort.
     */
    class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.ViewHolder> {

        private List<POILocation> places;

        public void setPlaces(List<POILocation> places) {
            this.places = places;
            // The list is replaced as a whole, so every row is redrawn.
            notifyDataSetChanged();
        }

        @Override
        public PlaceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context ctx = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(ctx);
            View placeView = inflater.inflate(R.layout.place_recycler_view_item, parent, false);
            return new ViewHolder(placeView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {


            TorqTracLocationManager sharedInstance = TorqTracLocationManager.get();

            // Tie into the Global Unit Settings Manager
            DistanceUnit distanceUnit = UnitsManager.get().getCurrentDistanceUnit();

            POILocation place = getItemFromPosition(position);

            String displayStringForUnit = getResources().getString(distanceUnit.getResourceIdForSign());
            // The distance is computed in the unit the user chose and formatted with that unit's
            // sign. The travel time uses the best speed in knots and gets the hours suffix, giving
            // "<distance> <sign> / <time><hours>".
            double distanceToPOIInUnit = Utilities.getDistanceToPoi(
                    sharedInstance.getCurrentGpsLocation(),
                    place.getLatitude(),
                    place.getLongitude(),
                    distanceUnit);

            String distanceToPOIString = DistanceUnit.DECIMAL_FORMAT.format(distanceToPOIInUnit) + " " + displayStringForUnit;

            String timeToPOIString = Utilities.getTimeToPoi(sharedInstance.getBestSpeedInKnots(), sharedInstance.getCurrentGpsLocation(), place.getLatitude(), place.getLongitude()) + MainActivity.mContext.getResources().getString(R.string.unit_hours);

            String originalPlaceTitle = place.getName();
            String presentablePlaceTitle = PlaceUtils.getUserPresentablePlaceTitle(originalPlaceTitle);
            holder.placeNameTextView.setText(presentablePlaceTitle);
            holder.placeDetailsTextView.setText(distanceToPOIString + " / " + timeToPOIString);
            holder.placeImageView.setImageResource(PlaceColorUtil.getPlaceImageResourceBasedOnPlaceColor(place));
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until setPlaces has been called for the first time.
            return places != null ? places.size() : 0;
        }

        private POILocation getItemFromPosition(int pos) {
            return places.get(pos);
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ImageView placeImageView;
            public TextView placeNameTextView;
            public TextView placeDetailsTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                placeImageView = (ImageView) itemView.findViewById(R.id.placeImage);
                placeNameTextView = (TextView) itemView.findViewById(R.id.placeNameTextView);
                placeDetailsTextView = (TextView) itemView.findViewById(R.id.placeDetailsTextView);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The index is in this distance-sorted list. It can be RecyclerView.NO_POSITION
                // (-1) if the row is clicked while it is being removed, and is passed on
                // unchanged.
                int position = getAdapterPosition();

                Intent intentPlaces = new Intent(getContext(), PlacesActivity.class);
                intentPlaces.putExtra("Position", position);
                startActivity(intentPlaces);
            }
        }
    }

    /**
     * Fetch, sort, markers, list: markers and adapter both read the freshly sorted list, so both
     * show the same places.
     */
    private void reloadPlaces() {
        // Load Places from DB
        places = DataManager.get().fetchAllPOIObjects();

        // Sort the Places by Distance in ascending order before showing
        Collections.sort(places, new POIToCurrentLocationDistanceComparator());

        // Fill the Marker for Places
        reloadPlacesMarker();

        // Update consumers
        placeAdapter.setPlaces(places);
    }

    /*---------------------------------------------------------------------------------------------
     * Utilities
     *-------------------------------------------------------------------------------------------*/

    private void refreshInfoWindowContents() {
        // Calling showInfoWindow on a window that is already shown renders it again through the
        // info window adapter, so changed data appears without the user closing it.
        if (currentLocationMarker != null && currentLocationMarker.isInfoWindowShown()) {
            currentLocationMarker.showInfoWindow();
        }
        for (Marker marker : placesMarkerList) {
            if (marker.isInfoWindowShown()) {
                marker.showInfoWindow();
            }
        }
    }

    /**
     * Decodes in two passes. The first reads only the image size; the second decodes at a
     * power-of-two sample size. For a 100×100 image, halves are 50, and the loop doubles 1→2→4→8
     * while 50/size ≥ 10. It stops at 8 because 50/8 is 6, so the result is about 12 px wide.
     */
    private Bitmap loadCurrentLocationMarkerBitmap() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeResource(getContext().getResources(), R.drawable.reichweite_boat, options);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Calculate inSampleSize
        int inSampleSize = 1;

        final int reqWidth = 10;
        final int reqHeight = 10;

        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {

            // inSampleSize is still 1 here, so these are simply half the original dimensions.
            final int halfHeight = options.outHeight / inSampleSize / 2;
            final int halfWidth = options.outWidth / inSampleSize / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        // Decode bitmap with inSampleSize set
        options.inSampleSize = inSampleSize;
        // Bounds-only mode must be switched off, or the second call would again return no bitmap.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(getContext().getResources(), R.drawable.reichweite_boat, options);
    }
}
