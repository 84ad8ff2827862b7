// Stand-in for com.amap.api.maps.model.Marker (AMap SDK, not served): a marker placed on a map.
package com.amap.api.maps.model;

/**
 * A marker on a map, made from the options given to AMap.addMarker.
 */
public class Marker {
    private final MarkerOptions options;
    private final TopListener topListener;

    public Marker(MarkerOptions options, TopListener topListener) {
        this.options = options;
        this.topListener = topListener;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    /**
     * Draws this marker above the others.
     */
    public void setToTop() {
        topListener.bringToTop(this);
    }

    /**
     * The map that keeps the marker order.
     */
    public interface TopListener {
        void bringToTop(Marker marker);
    }
}
