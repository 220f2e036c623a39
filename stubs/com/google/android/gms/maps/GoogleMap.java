/*
 * Stand-in for the Google Maps SDK, which is not served for the support library: a plain map
 * that keeps what is added to it and a camera. It draws no map.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<CircleOptions> mCircles = new ArrayList<>();
    private final List<PolylineOptions> mPolylines = new ArrayList<>();
    private final List<TileOverlayOptions> mTileOverlays = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private boolean mMyLocationEnabled;
    private InfoWindowAdapter mInfoWindowAdapter;
    private Marker mInfoWindowMarker;
    private OnMarkerClickListener mMarkerClickListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnMyLocationButtonClickListener mMyLocationButtonClickListener;
    private OnMapClickListener mMapClickListener;
    private OnMapLongClickListener mMapLongClickListener;
    private OnCameraChangeListener mCameraChangeListener;
    private Runnable mChanged;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        changed();
        return marker;
    }

    /**
     * The real addCircle returns the Circle it draws; this stub returns nothing and only keeps the
     * options.
     */
    public void addCircle(CircleOptions options) {
        mCircles.add(options);
    }

    /**
     * The real addPolyline returns a Polyline; here only the options are kept.
     */
    public void addPolyline(PolylineOptions options) {
        mPolylines.add(options);
    }

    public void addTileOverlay(TileOverlayOptions options) {
        mTileOverlays.add(options);
    }

    /**
     * The real GoogleMap has no getters for markers, circles or polylines; the stub exposes its
     * lists so that tests can read what was added.
     */
    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public List<CircleOptions> getCircles() {
        return mCircles;
    }

    public List<PolylineOptions> getPolylines() {
        return mPolylines;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.apply(mCameraPosition);
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(mCameraPosition);
        }
    }

    /**
     * Nothing is drawn, so an animation ends where a move does.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Ignored here, unlike the real map, which switches its map type.
     */
    public void setMapType(int mapType) {
    }

    /**
     * Ignored here, so camera zoom is never capped, unlike the real map.
     */
    public void setMaxZoomPreference(float maxZoom) {
    }

    /**
     * Ignored here; the real map insets its camera and controls by this padding.
     */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        changed();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mMyLocationButtonClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mMapLongClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    /**
     * Tells the map's view that markers, the my-location state or the shown info window changed.
     */
    void setOnChanged(Runnable changed) {
        mChanged = changed;
    }

    private void changed() {
        if (mChanged != null) {
            mChanged.run();
        }
    }

    boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /**
     * The shown marker's info window from the adapter: its window, else its contents; null when
     * none shows.
     */
    View getInfoWindow() {
        if (mInfoWindowMarker == null || mInfoWindowAdapter == null) {
            return null;
        }
        View window = mInfoWindowAdapter.getInfoWindow(mInfoWindowMarker);
        return window != null ? window : mInfoWindowAdapter.getInfoContents(mInfoWindowMarker);
    }

    /**
     * Unless the listener handles the click, the marker's info window shows in place of any other.
     */
    void clickMarker(Marker marker) {
        if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
            mInfoWindowMarker = marker;
            changed();
        }
    }

    void clickInfoWindow() {
        if (mInfoWindowClickListener != null && mInfoWindowMarker != null) {
            mInfoWindowClickListener.onInfoWindowClick(mInfoWindowMarker);
        }
    }

    /**
     * The stand-in knows no location of its own, so an unhandled click moves nothing.
     */
    void clickMyLocationButton() {
        if (mMyLocationButtonClickListener != null) {
            mMyLocationButtonClickListener.onMyLocationButtonClick();
        }
    }

    /**
     * A tap or long press on the map area, at the camera's target.
     */
    boolean clickMap(boolean longPress) {
        if (longPress && mMapLongClickListener != null) {
            mMapLongClickListener.onMapLongClick(mCameraPosition.target);
        } else if (!longPress && mMapClickListener != null) {
            mMapClickListener.onMapClick(mCameraPosition.target);
        }
        return true;
    }
}
