/*
 * Stand-in for the Google Maps SDK, which is not served for the support library: a plain map
 * that keeps what is added to it and a camera. It draws no map.
 */
package com.google.android.gms.maps.model;

/**
 * A marker's icon; the stand-in draws no icons.
 */
public final class BitmapDescriptor {
}
