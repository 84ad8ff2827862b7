// Stand-in for com.amap.api.maps.Projection (AMap SDK, not served): map points to screen pixels for the current camera.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

/**
 * Converts between map points and map-view pixels with the Web Mercator projection used by tile
 * maps: the camera target sits at the view's centre, and the world is 256 * 2^zoom pixels wide.
 */
public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng point) {
        double size = worldSize(map.zoom);
        double[] target = toWorld(map.target, size);
        double[] p = toWorld(point, size);
        return new Point((int) Math.round(p[0] - target[0] + map.getViewWidth() / 2.0),
                (int) Math.round(p[1] - target[1] + map.getViewHeight() / 2.0));
    }

    static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    static double[] toWorld(LatLng point, double size) {
        double x = (point.longitude + 180) / 360 * size;
        double lat = Math.toRadians(Math.max(-85.05, Math.min(85.05, point.latitude)));
        double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size;
        return new double[]{x, y};
    }

    static LatLng fromWorld(double x, double y, double size) {
        double longitude = x / size * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(latitude, longitude);
    }
}
