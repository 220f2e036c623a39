/*
 * Callbacks from the tour tracker: each location, then each room and cross point entered, given by
 * index.
 */
package com.belritix.smartmansions.service;

import android.location.Location;

public interface GeofenceTrackerListner {
    void onLocationChanged(Location location);

    void onGeofenceReached(int roomIndex);

    void onCrossPointReached(int pointIndex);
}
