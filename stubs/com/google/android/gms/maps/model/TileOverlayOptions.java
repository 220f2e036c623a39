/*
 * Stand-in for the Google Maps SDK, which is not served for the support library: a plain map
 * that keeps what is added to it and a camera. It draws no map.
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

    public TileOverlayOptions zIndex(float zIndex) {
        return this;
    }

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        return this;
    }
}
