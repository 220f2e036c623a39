/*
 * Stand-in for the Google Maps SDK, which is not served for the support library: a plain map
 * that keeps what is added to it and a camera. It draws no map.
 */
package com.google.android.gms.maps.model;

/**
 * Names the image file of a marker's icon.
 */
public final class BitmapDescriptor {

    private final String mPath;

    BitmapDescriptor(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
