/*
 * Keeps at most one running tracker in a static instance. start stops any previous one, then asks
 * GPS for updates on the main looper, and stop removes them. Each update is stored, passed to
 * every listener, then checked against each room and cross point of the tour. One boolean per
 * circle remembers whether the last location was inside, so a callback fires only on the update
 * that crosses into a circle. The arrays are sized from the tour at construction, so the indices
 * given to listeners are positions in the tour's lists.
 */
package com.belritix.smartmansions.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.utils.FileLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the location during a tour and tells its listeners each location, then each room and
 * cross point whose radius the location has just entered.
 */
public class TourGeofenceTracker implements LocationListener {

    private static final String TAG = "TourGeofenceTracker";
    private static TourGeofenceTracker sInstance;

    private final LocationManager mLocationManager;
    private final TTour mTour;
    private final List<GeofenceTrackerListner> mListeners = new ArrayList<>();
    /**
     * Parallel to the tour's room list and false at the start, so a first fix that is already
     * inside a room counts as an entry.
     */
    private final boolean[] mInsideRoom;
    private final boolean[] mInsideCrossPoint;
    private Location mLastLocation;

    private TourGeofenceTracker(Context context, TTour tour) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mTour = tour;
        mInsideRoom = new boolean[tour.getRoomList().size()];
        mInsideCrossPoint = new boolean[tour.getCrossPointList().size()];
    }

    /**
     * Null while no tour runs.
     */
    public static TourGeofenceTracker getInstance() {
        return sInstance;
    }

    public static void start(Context context, TTour tour) {
        stop();
        // The application context is used rather than the caller's, so the static instance holds
        // no reference to the calling activity.
        sInstance = new TourGeofenceTracker(context.getApplicationContext(), tour);
        try {
            // A minimum time of 0 and a distance of 0 ask for every GPS fix. If permission is
            // missing or the provider doesn't exist, the exception is only logged and the instance
            // stays set with no updates.
            sInstance.mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                    sInstance, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            FileLog.e(TAG, "no location updates: " + e);
        }
    }

    public static void stop() {
        if (sInstance != null) {
            sInstance.mLocationManager.removeUpdates(sInstance);
            sInstance = null;
        }
    }

    public void addListner(GeofenceTrackerListner listener) {
        // A listener added twice is kept once, so it gets each callback once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListner(GeofenceTrackerListner listener) {
        mListeners.remove(listener);
    }

    public Location getLastKnownLocation() {
        return mLastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        // The loops run over a copy, so listeners may add or remove themselves during a callback
        // without a ConcurrentModificationException.
        List<GeofenceTrackerListner> listeners = new ArrayList<>(mListeners);
        for (GeofenceTrackerListner listener : listeners) {
            listener.onLocationChanged(location);
        }
        for (int i = 0; i < mInsideRoom.length; i++) {
            TMansionRoom room = mTour.getRoomList().get(i);
            if (entered(mInsideRoom, i, location, room.getRoomLattitude(), room.getRoomLongitude(),
                    room.getRoomMarkerRadius())) {
                for (GeofenceTrackerListner listener : listeners) {
                    listener.onGeofenceReached(i);
                }
            }
        }
        for (int i = 0; i < mInsideCrossPoint.length; i++) {
            TCrossPoint point = mTour.getCrossPointList().get(i);
            if (entered(mInsideCrossPoint, i, location, point.getLattitude(), point.getLongitude(),
                    point.getMarkerRadius())) {
                for (GeofenceTrackerListner listener : listeners) {
                    listener.onCrossPointReached(i);
                }
            }
        }
    }

    /**
     * Records whether the location is inside the circle; true only on the way in.
     */
    private static boolean entered(boolean[] inside, int index, Location location, String latitude,
            String longitude, String radius) {
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                Double.parseDouble(latitude), Double.parseDouble(longitude), distance);
        // Example with radius 20: the last fix was 30 m away and this one is 12 m, so wasInside is
        // false, inside becomes true and the method returns true. A next fix at 15 m returns
        // false.
        boolean wasInside = inside[index];
        inside[index] = distance[0] <= Double.parseDouble(radius);
        return inside[index] && !wasInside;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
