// Stands in for Google Maps' GoogleMap (written from the app's callers). It keeps its markers,
// circles, polylines, camera and the one open info window; nothing is rendered. The perform*
// methods stand for the user's gestures and call the listeners that the app has set.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    private final SupportMapFragment fragment;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private Marker infoWindowMarker;
    private View infoWindowView;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    /** The map's own lists: a removed marker, circle or line leaves its list. */
    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public void clear() {
        showInfoWindow(null);
        markers.clear();
        circles.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves at once; bounds are fitted into the map view less the padding, in 256 dp tiles. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.position;
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            View view = fragment.getView();
            float density = view.getResources().getDisplayMetrics().density;
            double width = Math.max(1, view.getWidth() - 2 * update.padding) / density;
            double height = Math.max(1, view.getHeight() - 2 * update.padding) / density;
            double lngSpan = b.northeast.longitude - b.southwest.longitude;
            double mercatorSpan = mercatorY(b.northeast.latitude) - mercatorY(b.southwest.latitude);
            double zoom = Math.min(log2(width * 360 / (256 * lngSpan)), log2(height * 2 * Math.PI / (256 * mercatorSpan)));
            position = new CameraPosition(b.getCenter(), (float) zoom);
        }
        camera = new CameraPosition(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animateCamera(update, callback);
    }

    /** Draws the map fragment's view into a bitmap of its size. */
    public void snapshot(SnapshotReadyCallback callback) {
        View view = fragment.getView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    /**
     * Marker.showInfoWindow and hideInfoWindow (null) come here. The window is the adapter's
     * getInfoWindow, else its getInfoContents, else the marker's title and snippet; a marker with
     * none of these shows no window.
     */
    public void showInfoWindow(Marker marker) {
        View view = marker != null && infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (view == null && marker != null && infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view == null && marker != null && marker.getTitle() != null) {
            TextView text = new TextView(fragment.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            view = text;
        }
        infoWindowMarker = view != null ? marker : null;
        infoWindowView = view;
    }

    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** The view built for the open info window, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /** A tap on the map: closes the info window, then tells the click listener. */
    public void performClick(LatLng point) {
        showInfoWindow(null);
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    public void performLongClick(LatLng point) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(point);
        }
    }

    /** A tap on a marker: the camera moves to it and its info window opens. */
    public void performMarkerClick(Marker marker) {
        camera = new CameraPosition(marker.getPosition(), camera.zoom);
        marker.showInfoWindow();
    }

    /** Dragging a draggable marker to a new position. */
    public void performMarkerDrag(Marker marker, LatLng to) {
        if (marker.isDraggable()) {
            if (markerDragListener != null) {
                markerDragListener.onMarkerDragStart(marker);
            }
            marker.setPosition(to);
            if (markerDragListener != null) {
                markerDragListener.onMarkerDrag(marker);
                markerDragListener.onMarkerDragEnd(marker);
            }
        }
    }

    /** A tap on the open info window of the marker. */
    public void performInfoWindowClick(Marker marker) {
        if (marker == infoWindowMarker && infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
