// Stand-in for com.amap.api.maps.CameraUpdateFactory (AMap SDK, not served).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, null, 0, 0, 0);
    }

    /**
     * Fits the box in the map with padding pixels on each side.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, 0, bounds, padding, 0, 0);
    }

    /**
     * Moves the view by x, y screen pixels.
     */
    public static CameraUpdate scrollBy(float x, float y) {
        return new CameraUpdate(null, 0, null, 0, x, y);
    }
}
