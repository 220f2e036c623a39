package com.belritix.smartmansions.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belritix.smartmansions.FloorMapActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.maputils.CustomMapTileProvider;
import com.belritix.smartmansions.maputils.DirectionsJSONParser;
import com.belritix.smartmansions.service.GeofenceTrackerListner;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.data.kml.KmlLayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The host activity must be a TourMapActivity when the enable_advance_map_feature resource is true
 * and a FloorMapActivity otherwise, because the ignore-map-click helpers cast mActivity to that
 * class. It must also run under SmartMansionApplication, whose feature configuration is read in
 * onViewCreated.
 */
public class TourMapViewFragment extends Fragment implements GeofenceTrackerListner,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
        GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks,
        OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener, SensorEventListener {

    // Used as the tag for logging in this class.
    public static final String TAG = "TourMapViewFragment -";

    // Separates the room number from the room title in a marker title.
    private static String DEFAULT_MARKER_TITLE_SEPARATOR = " ";

    /**
     * A bearing and tilt of zero give a north-up, flat view; the default-camera methods reset the
     * camera to these values.
     */
    private static int DEFAULT_CAMERA_BEARING = 0;
    private static int DEFAULT_CAMERA_TILT = 0;
    /**
     * Starting value of mPreviousZoomLevel, and the result of getOneMileZoomLevel when no display
     * metrics are known.
     */
    public static int DEFAULT_ZOOM_LEVEL = 18;

    // Holder Activity for this Fragment.
    private Activity mActivity;

    // Google Map.
    private GoogleMap mMap;
    /**
     * Last non-null location handed to onGoToLocation, kept even when the camera was not moved;
     * openMyLocationMode uses it when mCurrentLocation is unset.
     */
    private Location mLastLocation;
    /**
     * One marker per room, in the order of the tour's room list, so onGeofenceReached can use a
     * room index to pick its marker.
     */
    private final List<Marker> mRoomMarkers = new ArrayList<>();
    /**
     * One marker per cross point, in cross point list order; each title holds the target set value
     * that handleCrossPointMarkerPosition parses.
     */
    private final List<Marker> mCrossPointMarkers = new ArrayList<>();

    /**
     * Zoom of the most recent camera change. The camera listener compares against it to tell zooms
     * from pans, and openMyLocationMode reuses it so that re-centering keeps the user's zoom.
     */
    private float mPreviousZoomLevel = DEFAULT_ZOOM_LEVEL;


    /**
     * Assigned only by the three-argument constructor and cleared in onDestroyView, which is why
     * the methods below check it for null first.
     */
    private TTour mTour;
    private int mRoomIndex;
    private boolean mIsZooming = false;
    /**
     * When true, neither location fixes nor rotation readings move the camera. Map taps, long taps
     * and user zooms set it; openMyLocationMode and an ignored zoom clear it.
     */
    private boolean mMapClicked = false;
    private SupportMapFragment mMapFragment;
    /**
     * Screen size read in onViewCreated and passed to getOneMileZoomLevel.
     */
    private DisplayMetrics mDisplayMetrics;

    //sensor controlled camera
    private SensorManager mSensorManager;
    /**
     * Stays null when the device has no rotation vector sensor or the fragment had no activity,
     * and onResume then registers nothing.
     */
    private Sensor mRotationVectorSensor;
    /**
     * Magnetic declination in degrees at the last location, added to the sensor azimuth to get the
     * camera bearing; it holds -1 until onGoToLocation receives its first location.
     */
    private float mDeclination = -1;
    /**
     * Raw azimuth in degrees, without declination, that was last applied to the camera;
     * onSensorChanged measures the next change against it.
     */
    private Double mAngle = 0.0;
    private float mBearing;
    /**
     * Latest location from the tracker's onLocationChanged, the first choice when
     * openMyLocationMode picks a target.
     */
    private Location mCurrentLocation;
    /**
     * Sixteen entries, the 4x4 form that SensorManager.getRotationMatrixFromVector fills and
     * getOrientation reads.
     */
    private float[] mRotationMatrix = new float[16];
    private float mHeading;
    /**
     * Tour type 1 makes goToTourRoom show the buy dialog for rooms whose stop availability text is
     * "No".
     */
    private int mTourType = 0;
    /**
     * Decides whether the set rule, the directions line and the KML line are in effect.
     */
    private FeatureConfiguration mFeatureSet;
    protected SharedPreferencesManager mSharedPreferencesManager;

    /**
     * Checked means preview mode and unchecked means my-location mode; its background is switched
     * by openPreviewMode and openMyLocationMode.
     */
    private ToggleButton mExtraToggleButton;

    //Constructor
    public TourMapViewFragment() {
    }

    //setting parameters
    public TourMapViewFragment(TTour tour, int roomIndex,
                               int tourType) {
        // These values live only in fields, not in the fragment's arguments Bundle, so an instance
        // re-created through the empty constructor has no tour and addMarkersToMap draws nothing.
        mTour = tour;
        mRoomIndex = roomIndex;
        mTourType = tourType;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = getActivity();
        // The same preference file stores preview_toggle and user_opted.
        mSharedPreferencesManager = new SharedPreferencesManager(getContext().getApplicationContext(), "smartmantionsprefsfile");

        mDisplayMetrics = getResources().getDisplayMetrics();

        // Get the toggle button instance for preview mode and update its touch listener
        mExtraToggleButton = (ToggleButton) view.findViewById(R.id.extra_toggle_button);
        // Also fired by setChecked in initPreviewUI, but only when the checked state actually
        // changes.
        mExtraToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    openPreviewMode();
                } else {
                    openMyLocationMode();
                }
            }
        });

        FragmentManager fragmentManager = getChildFragmentManager();
        // A map fragment already restored in the child manager under this tag is reused, so a
        // second map is not added on top of it.
        mMapFragment = (SupportMapFragment) fragmentManager.findFragmentByTag("mMapFragment");

        // We only create a fragment if it doesn't already exist.
        if (mMapFragment == null) {
            // To programmatically add the map, we first create a SupportMapFragment.
            mMapFragment = SupportMapFragment.newInstance();

            // Then we add it using a FragmentTransaction.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.mapFragmentContainer, mMapFragment, "mMapFragment");
            fragmentTransaction.commit();
            // Runs the add at once, before getMapAsync is called, instead of leaving it for a
            // later pass of the main loop.
            fragmentManager.executePendingTransactions();
        }
        // Updating the view as ready will trigger onMapReady to display the map.
        mMapFragment.getMapAsync(this);
        if (mActivity != null) {
            // Sensor manager and Sensor.
            mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
            // The sensor is only looked up here; registration waits for onResume.
            mRotationVectorSensor = mSensorManager != null ? mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) : null;
        }

        mFeatureSet = ((SmartMansionApplication) mActivity.getApplication()).getFeatureConfiguration();
    }

    /**
     * Called when the toggle is checked and from initPreviewUI. It shows the preview background,
     * stores the mode, then fits all rooms on screen.
     */
    private void openPreviewMode() {
        FileLog.d(TAG, "openPreviewMode called");
        if (mExtraToggleButton != null)
            mExtraToggleButton.setBackgroundResource(R.drawable.button_preview);
        // The flag is stored before the camera moves, so the camera listener sees preview mode
        // while the fit changes zoom and does not treat that as a user zoom that freezes the
        // camera.
        updatePreviewButtonState(true);
        updateToPreviewMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout supplies mapFragmentContainer for the child map fragment and
        // extra_toggle_button for the mode toggle.
        return inflater.inflate(R.layout.marker_demo, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Location, geofence and cross point callbacks arrive only between onStart and onStop;
        // when getInstance returns null none arrive.
        if (TourGeofenceTracker.getInstance() != null) {
            TourGeofenceTracker.getInstance().addListner(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rotation readings are taken at UI rate and only while resumed, and onPause unregisters
        // every sensor this fragment is listening to.
        if (mSensorManager != null && mRotationVectorSensor != null)
            mSensorManager.registerListener(this, mRotationVectorSensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSensorManager != null)
            mSensorManager.unregisterListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (TourGeofenceTracker.getInstance() != null) {
            TourGeofenceTracker.getInstance().removeListner(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * This is where we can add markers or lines, add listeners or move the camera.
     * If Google Play services is not installed on the device, the user will be prompted to install
     * it inside the SupportMapFragment. This method will only be triggered once the user has
     * installed Google Play services and returned to the app.
     * (Waits for map ready)
     */
    @Override
    public void onMapReady(GoogleMap map) {
        // setMyLocationEnabled throws SecurityException when location permission is missing. The
        // exception leaves initMap at that call, so the listeners below it, the markers and the
        // preview UI are not set up; it is only logged here.
        try {
            initMap(map);
        } catch (SecurityException se) {
            FileLog.d(TAG, "security exception while map init " + se);
        }
    }

    //method to initialze the Map view
    private void initMap(GoogleMap map) throws SecurityException {

        // Every other method that uses mMap checks it or runs only after this assignment.
        mMap = map;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);  // enabling normal web view
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());

        mMap.setPadding(0, 0, 0, 0);

        //enabling markers
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnMyLocationButtonClickListener(this);
        // Shows the blue location dot and the my-location button, whose click goes to
        // onMyLocationButtonClick.
        mMap.setMyLocationEnabled(true);

        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

                // Pans and rotations keep the zoom and skip this block; only a change of zoom is
                // examined.
                if (mPreviousZoomLevel != cameraPosition.zoom) {
                    // A zoom equal to the computed default level, or any zoom while preview mode
                    // is stored, counts as a camera move made by this code. For example,
                    // openMyLocationMode's fallback to the first room sets the default level and
                    // so does not freeze the camera.
                    boolean isPreviewMode = (cameraPosition.zoom == getOneMileZoomLevel(mDisplayMetrics)) ||
                            getPreviewButtonState();

                    if (!isPreviewMode) {

                        //This is called for a zoom interaction
                        mIsZooming = true;

                        // The host activity's ignore flag lets one zoom pass without freezing the
                        // camera; it is cleared right away, so only the next zoom is ignored.
                        boolean shouldIgnoreClick = getIgnoreMapClick();
                        if (isAdded() && mActivity != null && shouldIgnoreClick) {
                            mMapClicked = false;
                            setIgnoreMapClick(false);
                        } else {
                            //Set a flag to avoid moving the map
                            mMapClicked = true;
                        }
                        FileLog.d(TAG, "onCameraChange called Zoom changed -" + cameraPosition.zoom + " mIsZooming" + mIsZooming);
                    }
                }
                // Updated after every change, pans included, so the next comparison is against the
                // latest zoom.
                mPreviousZoomLevel = cameraPosition.zoom;

            }
        });

        //Used to track map clicks. Clicks interrupt the camera from animating around the markers and
        //avoid the targeting
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                FileLog.d(TAG, "onMapClick called");
                // A tap stops location and sensor updates from moving the camera; pressing the
                // my-location button or unchecking the toggle resumes them.
                mMapClicked = true;
            }
        });

        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                FileLog.d(TAG, "OnMapLongClickListener called");
                mMapClicked = true;
            }
        });

        // Also sets the info window adapter again, after the one set earlier in this method.
        initMapForSettings(mMap);

        //initializing to default state
        addMarkersToMap();

        // Must run after the markers exist, because it may open preview mode, which fits the
        // camera to the room positions.
        initPreviewUI();
    }

    private void initMapForSettings(GoogleMap map) {
        //initialize the UI settings
        UiSettings uiSettings = map.getUiSettings();
        // Zoom buttons and the map toolbar stay hidden. Gestures, the compass and the my-location
        // button stay on, and the compass shows the bearing that the sensor sets.
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setMapToolbarEnabled(false);
        map.setInfoWindowAdapter(new CustomInfoWindowAdapter());
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Once the map was tapped or zoomed by the user, rotation readings are dropped until
        // openMyLocationMode clears the flag.
        if (!mMapClicked) {
            if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR && !getPreviewButtonState()) {
                // Convert the rotation-vector to a 4x4 matrix.
                SensorManager.getRotationMatrixFromVector(mRotationMatrix,
                        event.values);
                // getOrientation fills azimuth, pitch and roll in radians; only the azimuth in
                // entry 0 is used.
                float[] orientation = new float[3];
                SensorManager
                        .getOrientation(mRotationMatrix, orientation);
                // The 0.8 degree threshold keeps sensor jitter from moving the camera on every
                // event. mAngle is the reading last applied, so a slow turn moves the camera once
                // it adds up to more than 0.8 degrees.
                if (Math.abs(Math.toDegrees(orientation[0]) - mAngle) > 0.8) {
                    // The bearing is the azimuth plus declination, for example 30 degrees with a
                    // declination of 2 gives 32.
                    mBearing = (float) Math.toDegrees(orientation[0]);
                    mBearing = mBearing + mDeclination;
                    FileLog.d(TAG, "onSensorChanged called with mBearing " + mBearing);
                    updateCamera(mBearing);
                    // The raw azimuth, without declination, is stored so that the next threshold
                    // check compares readings of the same kind.
                    mAngle = Math.toDegrees(orientation[0]);
                }
            }
        }
    }

    /**
     * Only the bearing is replaced; the builder copies target, zoom and tilt from the current
     * position. Does nothing before the map is ready.
     */
    private void updateCamera(float bearing) {
        if (mMap != null) {
            CameraPosition oldPos = mMap.getCameraPosition();
            CameraPosition pos = CameraPosition.builder(oldPos).bearing(
                    bearing).build();
            // move camera
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
        }
    }

    /**
     * Re-targets the camera on the location and keeps zoom, bearing and tilt. It does nothing in
     * preview mode. mMap and location must both be non-null, because neither is checked here.
     */
    private void updateCamera(Location location) {
        if (!getPreviewButtonState()) {
            CameraPosition oldPosition = mMap.getCameraPosition();
            CameraPosition cameraPosition = CameraPosition.builder(
                    oldPosition).target(
                    new LatLng(location.getLatitude(), location
                            .getLongitude())).build();
            // move camera
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Resets zoom to the computed default level and bearing and tilt to zero around latLng; a null
     * latLng moves nothing. mMap must already be set.
     */
    private void updateToDefaultCamera(LatLng latLng) {
        if (latLng == null) return;
        CameraPosition oldPosition = mMap.getCameraPosition();
        CameraPosition cameraPosition = CameraPosition.builder(
                oldPosition).target(
                latLng).zoom(getOneMileZoomLevel(mDisplayMetrics)).bearing(DEFAULT_CAMERA_BEARING).tilt(DEFAULT_CAMERA_TILT).build();

        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Same reset as the LatLng version, taking its target from a Location.
     */
    private void updateToDefaultCamera(Location location) {
        if (location == null) return;
        CameraPosition oldPosition = mMap.getCameraPosition();
        CameraPosition cameraPosition = CameraPosition.builder(
                oldPosition).target
                (new LatLng(location.getLatitude(), location
                        .getLongitude())).zoom(getOneMileZoomLevel(mDisplayMetrics)).bearing(DEFAULT_CAMERA_BEARING).tilt(DEFAULT_CAMERA_TILT).build();

        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Like updateToDefaultCamera, but the caller picks the zoom; openMyLocationMode passes the
     * last zoom seen.
     */
    private void updateToDefaultCameraForZoomLevel(Location location, float zoomLevel) {
        if (location == null) return;
        CameraPosition oldPosition = mMap.getCameraPosition();
        CameraPosition cameraPosition = CameraPosition.builder(
                oldPosition).target
                (new LatLng(location.getLatitude(), location
                        .getLongitude())).zoom(zoomLevel).bearing(DEFAULT_CAMERA_BEARING).tilt(DEFAULT_CAMERA_TILT).build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }


    // Adds room and cross point markers to the map, each surrounded by a circle.
    private void addMarkersToMap() {
        // With no tour, no markers, circles or KML layer are added, and both marker lists stay
        // empty.
        if (mTour != null) {
            for (int i = 0; i < mTour.getRoomList().size(); i++) {
                TMansionRoom room = mTour.getRoomList().get(i);
                // Coordinates, and later the radius, are stored as strings and must parse as
                // doubles.
                Double lat = Double.parseDouble(room.getRoomLattitude());
                Double longitude = Double.parseDouble(room.getRoomLongitude());
                // The title is built as room number, separator, room title, for example "12
                // Library"; navigateToMarkerItemStop depends on this format to recover "12".
                LatLng latLng = new LatLng(lat, longitude);

                //Adding Markers on Map
                mRoomMarkers.add(
                        mMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title(room.getRoomNumber() + DEFAULT_MARKER_TITLE_SEPARATOR + room.getRoomTitle())
                                .snippet(getResources().getString(R.string.marker_text_tap_to_open))
                                .icon(BitmapDescriptorFactory.fromPath(room.getRoomMarkerPath()))));

                //Adding Circle at room Location
                CircleOptions circleOptions = new CircleOptions()
                        .center(latLng)
                        .fillColor(Color.LTGRAY)
                        .strokeWidth(5)
                        .strokeColor(Color.RED)
                        .radius(Double.parseDouble(room.getRoomMarkerRadius()));
                // CircleOptions takes its radius in meters, so each circle shows the room's marker
                // radius on the ground.
                mMap.addCircle(circleOptions);
            }
            // Cross point markers get no snippet, and their title is the set value to switch to,
            // not a room number.
            ArrayList<TCrossPoint> crossPointList = mTour.getCrossPointList();
            if (crossPointList != null && !crossPointList.isEmpty()) {
                for (TCrossPoint point : crossPointList) {
                    Double lat = Double.parseDouble(point.getLattitude());
                    Double longitude = Double.parseDouble(point.getLongitude());
                    LatLng latLng = new LatLng(lat, longitude);
                    //Adding Markers on Map
                    mCrossPointMarkers.add(
                            mMap.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .title(point.getToSet())
                                    .icon(BitmapDescriptorFactory.fromPath(point.getMarkerPath()))));

                    //Adding Circle at cross point Location
                    CircleOptions circleOptions = new CircleOptions()
                            .center(latLng)
                            .fillColor(Color.LTGRAY)
                            .strokeWidth(5)
                            .strokeColor(Color.RED)
                            .radius(Double.parseDouble(point.getMarkerRadius()));
                    mMap.addCircle(circleOptions);
                }
            }
            // The KML route is loaded only when the feature is on and the tour has a non-empty
            // file path.
            if (mFeatureSet.isKmlLineFeatureEnabled()) {
                String kmzFilePath = mTour.getKmlFilePath();
                if (!TextUtils.isEmpty(kmzFilePath)) {
                    loadKmlFile(kmzFilePath);
                }
            }
        }
    }

    private void initializeMapForStart(LatLng latLng) {
        //initializing the state of camera
        if (latLng != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(getOneMileZoomLevel(mDisplayMetrics))               // Sets the zoom
                    .bearing(DEFAULT_CAMERA_BEARING)                // Sets the orientation of the camera
                    .tilt(DEFAULT_CAMERA_TILT)                   // Sets the tilt of the camera
                    .build();                   // Creates a CameraPosition from the builder
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        if (mFeatureSet.isDirectionsLineFeatureEnabled()) {
            if (!mTour.getRoomList().isEmpty()) {
                ArrayList<LatLng> points = new ArrayList<>();
                TMansionRoom room = mTour.getRoomList().get(0);
                // Entry 0 is the start position passed in and entry 1 is the first room;
                // downloadDirectionsDataAndDrawPolyline reads exactly these two.
                points.add(0, latLng);
                points.add(1, new LatLng(Double.parseDouble(room.getRoomLattitude()),
                        Double.parseDouble(room.getRoomLongitude())));
                downloadDirectionsDataAndDrawPolyline(points);
            }
        }
    }

    /**
     * Entries 0 and 1 of points are the route's origin and destination. The download runs in the
     * background and its result is handed to ParserTask, which draws on the UI thread.
     */
    private void downloadDirectionsDataAndDrawPolyline(ArrayList<LatLng> points) {
        // Building the url to the web service
        String url = getDirectionsUrl(points.get(0), points.get(1));

        DownloadTask downloadTask = new DownloadTask();

        // Start downloading json data from Google Directions API
        downloadTask.execute(url);
    }

    /**
     * Opens the tour room that belongs to the given marker.
     */
    public void navigateToMarkerItemStop(final Marker marker, boolean isInfoWindowClick) {
        // Called from info window taps (isInfoWindowClick true) and from geofence arrivals
        // (false).
        String markerName = marker.getTitle();
        FileLog.v(TAG," navigateToMarkerItemStop for " + markerName);
        // Stores whether the user picked the room by tapping its info window (true) or the
        // geofence picked it (false).
        updateUserOptForAutoNavigationToRoom(isInfoWindowClick);
        String markerStringName = "";
        if (!TextUtils.isEmpty(markerName) && markerName.contains(DEFAULT_MARKER_TITLE_SEPARATOR)) {
            // Marker titles are built as room number, separator, room title, so the text before
            // the first separator is the room number. This requires a room number with no space in
            // it. A title without the separator (a cross point's) carries no room number.
            markerStringName = markerName.substring(0, markerName.indexOf(DEFAULT_MARKER_TITLE_SEPARATOR));
        }
        // The lookup returns 0 for an empty or unmatched name, so a cross point's title or an
        // unknown number resolves to the first room.
        int roomMarkerPosition = getMarkerRoomPosition(markerStringName);

        handleRoomMarkerPosition(roomMarkerPosition, isInfoWindowClick);
    }

    /**
     * A geofence arrival opens the room only when the room allows playing and, with the set
     * feature on, belongs to the ongoing set; an info window tap opens it without these checks.
     */
    private void handleRoomMarkerPosition(int roomMarkerPosition, boolean isInfoWindowClick) {

        if (mTour == null) return;

        ArrayList<TMansionRoom> roomList = mTour.getRoomList();

        if (roomList != null && !roomList.isEmpty() && !isInfoWindowClick) {
            // roomMarkerPosition comes from getMarkerRoomPosition, which returns 0 or a matched
            // index, so it lies within the non-empty list.
            TMansionRoom room = roomList.get(roomMarkerPosition);
            if (room != null) {
                FileLog.v(TAG," handleRoomMarkerPosition for position :" + roomMarkerPosition + " userClick: " +
                        isInfoWindowClick+ " & Can Play Stop: " + room.canPlayStop()
                        +" & setValue: " + mTour.getOngoingSetValue()+" room set value:" + room.getSetValue());

                boolean canGo = true;
                // For example, with the set feature on, an ongoing set of 1 and a room of set 2
                // leaves the user on the map.
                if(mFeatureSet.isSetFeatureEnabled() && (mTour.getOngoingSetValue() != room.getSetValue())) canGo = false;

                if (room.canPlayStop() && canGo) {
                    int stopPlayCount = room.getStopPlayCount();
                    // The pre-increment stores the count plus one before the room opens.
                    room.setStopPlayCount(++stopPlayCount);
                    goToTourRoom(roomMarkerPosition, room.getRoomStopAvailableText());
                }
            }

        } else if (roomList != null && !roomList.isEmpty()) {
            TMansionRoom room = roomList.get(roomMarkerPosition);
            if (room != null) {
                goToTourRoom(roomMarkerPosition, room.getRoomStopAvailableText());
            }
        }
    }

    /**
     * Parses the cross point's title as a set number. It only ever raises the ongoing set: with an
     * ongoing set of 1, toSet 3 makes it 3 and shows a toast, while a later toSet of 1 or 3
     * changes nothing.
     */
    private void handleCrossPointMarkerPosition(String markerName) {
        if (mTour == null) return;
        if (!TextUtils.isEmpty(markerName)) {
            try {
                int toSet = Integer.parseInt(markerName);
                FileLog.d(TAG,"handleCrossPointMarkerPosition called with setValue :"+mTour.getOngoingSetValue()+" &toSet: "+toSet);
                if (mTour.getOngoingSetValue() < toSet) {
                    mTour.setOngoingSetValue(toSet);
                    Toast.makeText(mActivity, String.format(Locale.ENGLISH, "Update in set value to %d", mTour.getOngoingSetValue()), Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException nfe) {
                // A title that is not a whole number is logged and leaves the set value unchanged.
                FileLog.d(TAG,"NumberFormatException while handleCrossPointMarkerPosition"+nfe.getMessage());
            }
        }

    }

    /**
     * For tour type 1, an availability text of "No" in any letter case opens the buy dialog
     * instead of the room. Otherwise the room index goes back as extra_room_position with
     * RESULT_OK and the activity finishes.
     */
    private void goToTourRoom(int position, String roomAvailability) {
        if (mTourType == 1 && !TextUtils.isEmpty(roomAvailability) && roomAvailability.equalsIgnoreCase("No")) {
            showBuyTourPopup();
        } else if (mActivity != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("extra_room_position", position);
            mActivity.setResult(Activity.RESULT_OK, returnIntent);
            mActivity.finish();
        }
    }

    /**
     * Compares room numbers ignoring case and returns the index of the first match. No match
     * returns 0, as does a missing tour or room list, so the first room is the default. markerName
     * must not be null.
     */
    public int getMarkerRoomPosition(String markerName) {
        int position = 0;

        if (mTour != null) {
            if (mTour.getRoomList() != null) {
                for (int i = 0; i < mTour.getRoomList().size(); i++) {
                    if (markerName.equalsIgnoreCase(mTour.getRoomList().get(i).getRoomNumber())) {
                        position = i;
                        break;
                    }
                }
            }
        }
        FileLog.d(TAG,"getMarkerRoomPosition return position -" +position);
        return position;
    }

    /**
     * If someone clicks on the info window, send user to the room of that marker.
     * @param marker
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        FileLog.d(TAG, "Click Info Window");
        // An info window tap counts as the user's own choice, so the room opens without the play
        // and set checks.
        navigateToMarkerItemStop(marker, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Later map or tracker callbacks then find no tour and return early, or fall back to their
        // no-tour branches.
        mTour = null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Returning false keeps the map's default behavior of centering on the marker and opening
        // its info window.
        return false;
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning true consumes the click so the map's own centering does not run; false, when
        // nothing could be shown, lets the default run.
        return openMyLocationMode();
    }

    /**
     * Called by the my-location button, by unchecking the toggle and from initPreviewUI. It
     * resumes following the user and stores my-location mode.
     */
    boolean openMyLocationMode() {
        FileLog.d(TAG, "openMyLocationMode called");
        if (mExtraToggleButton != null)
            mExtraToggleButton.setBackgroundResource(R.drawable.button_directions);
        // Clearing the flag lets location fixes and sensor readings move the camera again.
        mMapClicked = false;
        updatePreviewButtonState(false);

        // Fallback order: the latest location from the tracker, then the last location seen by
        // onGoToLocation, then the first room of the tour. Returning true means the camera was
        // moved, and it also marks the my-location button click as handled. Before the map is
        // ready nothing moves; initPreviewUI opens the stored mode once it is.
        if (mMap != null && mCurrentLocation != null) {
            updateToDefaultCameraForZoomLevel(mCurrentLocation, mPreviousZoomLevel);
            return true;
        }else if(mMap != null && mLastLocation != null){
            updateToDefaultCameraForZoomLevel(mLastLocation, mPreviousZoomLevel);
            return true;
        }else if(mMap != null && mTour != null && !mTour.getRoomList().isEmpty()){
            TMansionRoom room = mTour.getRoomList().get(0);
            updateToDefaultCamera(new LatLng(Double.parseDouble(room.getRoomLattitude())
                    , Double.parseDouble(
                    room.getRoomLongitude())));
            return true;
        }
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is kept for openMyLocationMode and also passed on to re-center the camera.
        mCurrentLocation = location;
        onGoToLocation(location);
    }

    @Override
    public void onGeofenceReached(int roomNumber) {
        // roomNumber is used as an index into mRoomMarkers. Its order matches the tour's room
        // list, because addMarkersToMap adds one marker per room in list order.
        if (!mRoomMarkers.isEmpty() && mRoomMarkers.size() > roomNumber && mRoomMarkers.get(roomNumber) != null) {
            // Leaving preview mode here lets the camera follow the user again when the map is
            // shown next.
            updatePreviewButtonState(false);
            navigateToMarkerItemStop(mRoomMarkers.get(roomNumber), false);
        } else {
            FileLog.v(TAG," onGeofenceReached for MapView Fragment but mRoomMarkers is null");
        }

    }

    /**
     * Public entry point that also accepts null. A null location re-centers on the tracker's last
     * known location or, failing that, on mLastLocation.
     */
    public void onGoToLocation(Location location) {

        if (location != null) {
            // Field strength and declination depend on position and time, so the declination is
            // recomputed at every fix with the current clock.
            GeomagneticField field = new GeomagneticField((float) location.getLatitude(),
                    (float) location.getLongitude(), (float) location.getAltitude(),
                    System.currentTimeMillis());

            mDeclination = field.getDeclination();

            // Following stops while the user has tapped or zoomed the map; updateCamera itself
            // also does nothing in preview mode.
            if (mMap != null && !mMapClicked) {
                updateCamera(location);
            } else {
                FileLog.v(TAG," Location changed but not animating camera" + mMapClicked);
            }
            // Stored even when the camera did not move, so that the my-location button can still
            // jump here later.
            mLastLocation = location;
        } else if (mMap != null && !mMapClicked) {
            Location lastLocation = null;
            if (TourGeofenceTracker.getInstance() != null) {
                lastLocation = TourGeofenceTracker.getInstance().getLastKnownLocation();
            }
            if (lastLocation != null) {
                FileLog.d(TAG, "getLastKnownLocation return " + lastLocation.getLatitude() + " " + lastLocation.getLongitude());
                updateCamera(lastLocation);
            } else {
                updateCamera(mLastLocation);
            }
        }
    }

    /* Play services connection interface.*/
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        FileLog.v(TAG,"onConnectionFailed " + result.toString());
    }

    @Override
    public void onConnected(Bundle bundle) {
        FileLog.i(TAG,"onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        FileLog.i(TAG,"onConnectionSuspended");
    }

    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;


        // Sensor enabled
        String sensor = "sensor=false";
        String mode = "mode=driving";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&" + mode;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;

        return url;
    }

    /**
     * Runs on the result of DownloadTask: parses the JSON in the background, then draws one
     * polyline for each route on the UI thread.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                // Any parse error, an empty download included, is only logged and leaves routes
                // null, so onPostExecute draws nothing.
                Log.d("Exception", e.toString());
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // Nothing to draw when the directions could not be parsed
            if (result == null) {
                return;
            }
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;

            // Traversing through all the routes
            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<>();
                lineOptions = new PolylineOptions();

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                // The line is 16 pixels wide and geodesic, and z-index 8 draws it above overlays
                // that keep the default z-index of 0.
                lineOptions.width(16);
                lineOptions.color(Color.parseColor("#1976D2"))
                        .geodesic(true)
                        .zIndex(8);
                drawPolyline(lineOptions);
            }
        }

        /**
         * Runs from onPostExecute on the UI thread, where map objects can be changed.
         */
        private void drawPolyline(PolylineOptions lineOptions) {
            // Drawing polyline in the Google Map for the i-th route
            mMap.addPolyline(lineOptions);
        }
    }

    // Fetches data from url passed
    private class DownloadTask extends AsyncTask<String, Void, String> {

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            // A failure is only logged and the empty string is returned, which the parsing task
            // then cannot parse, so nothing is drawn.
            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);
        }

        /**
         * A method to download json data from url
         */
        private String downloadUrl(String strUrl) throws IOException {
            // Reads the whole response body line by line and joins the lines without line breaks.
            // Exceptions from connecting or reading are caught and logged, leaving "" as the
            // result; only closing the stream can throw from this method.
            String data = "";
            InputStream iStream = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(strUrl);

                // Creating an http connection to communicate with url
                urlConnection = (HttpURLConnection) url.openConnection();

                // Connecting to url
                urlConnection.connect();

                // Reading data from url
                iStream = urlConnection.getInputStream();

                BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

                StringBuilder sb = new StringBuilder();

                String line = "";
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                data = sb.toString();

                br.close();

            } catch (Exception e) {
                Log.d("Exception", e.toString());
            } finally {
                if (iStream != null) {
                    iStream.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return data;
        }
    }

    /**
     * Parses the KML file at filePath into a layer and adds it to the map. Any failure is logged
     * and leaves the map without the layer, and the stream is closed in every case.
     */
    private void loadKmlFile(String filePath) {
        FileInputStream fileinputstream = null;
        try {
            File file = new File(filePath);

            fileinputstream = new FileInputStream(file);
            // KmlLayer reads and parses the whole stream here, so the stream can be closed in
            // finally once addLayerToMap has run.
            KmlLayer layer = new KmlLayer(mMap, fileinputstream, getContext());
            layer.addLayerToMap();
        } catch (IOException ioexception) {
            Log.d(TAG, ioexception.toString());
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        } finally {
            if (null != fileinputstream) {
                try {
                    fileinputstream.close();
                } catch (IOException ioexception) {
                    Log.d(TAG, ioexception.toString());
                }
            }
        }
    }

    @Override
    public void onCrossPointReached(int pointPosition) {
        FileLog.v(TAG," onCrossPointReached");
        if (!mCrossPointMarkers.isEmpty()) {
            // pointPosition indexes mCrossPointMarkers, which holds one marker per cross point in
            // the order of the tour's cross point list. The marker title carries the cross point's
            // target set value.
            Marker marker = mCrossPointMarkers.get(pointPosition);
            if (marker != null) {
                handleCrossPointMarkerPosition(marker.getTitle());
            } else {
                FileLog.v(TAG," onCrossPointReached for MapView Fragment but mCrossPointMarkers is null");
            }
        }
    }

    // The holder activity depends on whether the advanced map feature is enabled.
    private void setIgnoreMapClick(boolean value) {
        if (getResources().getBoolean(R.bool.enable_advance_map_feature)) {
            ((TourMapActivity) mActivity).setIgnoreMapClick(value);
        } else {
            ((FloorMapActivity) mActivity).setIgnoreMapClick(value);
        }
    }


    /**
     * Reads the host activity's one-shot flag that lets the next zoom through without freezing the
     * camera.
     */
    private boolean getIgnoreMapClick() {
        if (getResources().getBoolean(R.bool.enable_advance_map_feature)) {
            return ((TourMapActivity) mActivity).getIgnoreMapClick();
        }
        return ((FloorMapActivity) mActivity).getIgnoreMapClick();
    }

    /**
     * Returns the zoom level at which the display width covers at most 2000 meters.
     *
     * @param metrics local display.
     * @return calculated zoom level.
     */
    private int getOneMileZoomLevel(DisplayMetrics metrics) {
        // Starts from the width of one 256-pixel world tile in meters per pixel, then halves that
        // and raises the level until the screen width covers 2000 meters or less. For a screen
        // 1080 pixels wide, seventeen halvings give about 1.19 meters per pixel, about 1290 meters
        // across, so the level is 18.
        if (metrics == null) return DEFAULT_ZOOM_LEVEL;
        double equatorLength = 40075004; // in meters
        double widthInPixels = metrics.widthPixels;
        double metersPerPixel = equatorLength / 256;
        int zoomLevel = 1;
        while ((metersPerPixel * widthInPixels) > 2000) {
            metersPerPixel /= 2;
            ++zoomLevel;
        }
        Log.i(TAG, "One Mile zoom level = " + zoomLevel);
        return zoomLevel;
    }

    private void updateToPreviewMode() {
        // Fits all rooms on screen, with a padding of 12 % of the width. Before the map is ready
        // nothing moves; initPreviewUI opens the stored mode once it is.
        if (mMap == null || mTour == null || mTour.getRoomList() == null || mTour.getRoomList().isEmpty()) {
            return;
        } else {
            int roomCount = mTour.getRoomList().size();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < mTour.getRoomList().size(); i++) {
                TMansionRoom room = mTour.getRoomList().get(i);
                LatLng latLng = new LatLng(Double.parseDouble(room.getRoomLattitude()), Double.parseDouble(room.getRoomLongitude()));
                builder.include(latLng);
            }

            if (mMapFragment != null && mMapFragment.getView() != null) {
                int width = mMapFragment.getView().getWidth();
                int height = mMapFragment.getView().getHeight();

                // Before layout the map view reports zero size, so the full screen size is used
                // instead.
                if (width == 0 || height == 0) {
                    width = getResources().getDisplayMetrics().widthPixels;
                    height = getResources().getDisplayMetrics().heightPixels;
                }
                // For a width of 1080 pixels the padding is 129 pixels on each side.
                int widthDimensionAdjustable =(int) (0.12 * width);

                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, widthDimensionAdjustable));
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, widthDimensionAdjustable));

            } else {
                // Without a map view, the two-argument form is used, with a padding in pixels
                // equal to the number of rooms.
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), roomCount));
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), roomCount));
            }

        }
    }

    /**
     * The camera listener, the sensor handler, updateCamera and initPreviewUI read this stored
     * flag, not the toggle's checked state.
     */
    private void updatePreviewButtonState(boolean state) {
        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager.putBoolean("preview_toggle", state);
            mSharedPreferencesManager.apply();
            mSharedPreferencesManager.commit();
        }
    }

    private boolean getPreviewButtonState() {
        if (mSharedPreferencesManager != null) {
            // Defaults to true, so preview mode opens when no choice has been stored yet; without
            // a preferences manager the mode counts as my-location.
            return mSharedPreferencesManager.getBoolean("preview_toggle", true);
        }
        return false;
    }

    /**
     * Opens the stored mode exactly once. When the toggle is already in that state, setChecked
     * would not fire the listener, so the mode method is called directly; otherwise setChecked
     * changes the state and the listener opens the mode.
     */
    private void initPreviewUI() {
        if (mExtraToggleButton != null) {
            mExtraToggleButton.setVisibility(View.VISIBLE);

            if (getPreviewButtonState()) {
                FileLog.d(TAG, "initPreviewUI for previewMode");
                if (mExtraToggleButton.isChecked()) {
                    openPreviewMode();
                } else {
                    mExtraToggleButton.setChecked(true);
                }
            } else {
                FileLog.d(TAG, "initPreviewUI for openMyLocationMode");
                if (!mExtraToggleButton.isChecked()) {
                    openMyLocationMode();
                } else {
                    mExtraToggleButton.setChecked(false);
                }

            }
        }
    }

    /**
     * Method to show the dialog asking the user to buy the tour
     */
    private void showBuyTourPopup() {
        // The dialog needs an attached fragment for its strings and a live activity to hold it.
        if (isAdded() && mActivity != null) {

            // Show Buy Tour popup
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
            dialogBuilder.setMessage(getString(R.string.buy_tour_message));
            // Confirming sends extra_tour_buy_command back with RESULT_OK and closes the map
            // screen.
            dialogBuilder.setNeutralButton(getString(R.string.popup_button_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("extra_tour_buy_command", true);
                    mActivity.setResult(Activity.RESULT_OK, returnIntent);
                    mActivity.finish();
                }
            });
            Log.d(TAG, "Showing alert dialog: " + getString(R.string.buy_tour_message));
            dialogBuilder.create().show();
        }
    }

    /**
     * getInfoWindow returns a non-null view, so the map uses that whole window and does not ask
     * getInfoContents for content.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View mWindow;

        private final View mContents;

        CustomInfoWindowAdapter() {
            // Both views are inflated once and re-filled for each marker, so mActivity must
            // already be set when initMap creates the adapter.
            mWindow = mActivity.getLayoutInflater().inflate(R.layout.custom_info_window, null);
            mContents = mActivity.getLayoutInflater().inflate(R.layout.custom_info_contents, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, mWindow);
            return mWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            render(marker, mContents);
            return mContents;
        }

        private void render(Marker marker, View view) {

            // Resource id 0 leaves the badge image empty.
            int badge = 0;
            ((ImageView) view.findViewById(R.id.badge)).setImageResource(badge);

            String title = marker.getTitle();
            TextView titleUi = ((TextView) view.findViewById(R.id.title));
            if (title != null) {
                // Spannable string allows us to edit the formatting of the text.
                SpannableString titleText = new SpannableString(title);
                // The span covers the whole title, from 0 to its length, so all of it is shown in
                // red.
                titleText.setSpan(new ForegroundColorSpan(Color.RED), 0, titleText.length(), 0);
                titleUi.setText(titleText);
            } else {
                titleUi.setText("");
            }

            // Cross point markers have no snippet, so their snippet line is set to empty text.
            String snippet = marker.getSnippet();
            TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
            if (snippet != null) {
                SpannableString snippetText = new SpannableString(snippet);
                snippetText.setSpan(new ForegroundColorSpan(Color.RED), 0, snippetText.length(), 0);
                snippetUi.setText(snippetText);
            } else {
                snippetUi.setText("");
            }
        }
    }

    private void addOfflineTilesOverlay() {

        if (!isNetworkAvailable()) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
            File file = new File(mTour.getContentPath());
            TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
            tileOverlayOptions.zIndex(0);
            tileOverlayOptions.tileProvider(new CustomMapTileProvider(file));
            mMap.addTileOverlay(tileOverlayOptions);
            mMap.setMaxZoomPreference(18f);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(19.117, 72.879), 0f);
            mMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Utility method to check for valid Internet connection
     * @return false, if unavailable
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Stores true when the room was opened from its info window and false when a geofence opened
     * it.
     */
    private void updateUserOptForAutoNavigationToRoom(boolean value) {
        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager.putBoolean("user_opted", value);
            mSharedPreferencesManager.apply();
            mSharedPreferencesManager.commit();
        }
    }
}
