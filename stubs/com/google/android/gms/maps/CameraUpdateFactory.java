/*
 * Stand-in for the Google Maps SDK, which is not served for the support library: a plain map
 * that keeps what is added to it and a camera. It draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private static final int DEFAULT_VIEW_SIZE = 512;
    private static final float MAX_ZOOM = 21;

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(current -> position);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(current -> CameraPosition.builder(current).target(target).zoom(zoom).build());
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBounds(bounds, DEFAULT_VIEW_SIZE, DEFAULT_VIEW_SIZE, padding);
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit inside the padded view,
     * a 256 pixel world tile doubling with each zoom level.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double fitWidth = Math.max(1, width - 2 * padding) * 360.0 / 256 / lngSpan;
        double fitHeight = Math.max(1, height - 2 * padding) * 180.0 / 256 / latSpan;
        float zoom = (float) Math.min(MAX_ZOOM, Math.floor(Math.log(Math.min(fitWidth, fitHeight)) / Math.log(2)));
        LatLng center = new LatLng(bounds.southwest.latitude + latSpan / 2, bounds.southwest.longitude + lngSpan / 2);
        return new CameraUpdate(current -> CameraPosition.builder(current).target(center).zoom(zoom).build());
    }
}
