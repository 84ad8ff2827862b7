// Stand-in for com.amap.api.maps.AMap (AMap SDK, not served): holds the markers and camera it is given; draws no map tiles.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map behind a MapView: its markers (in drawing order), its camera (target and zoom) and its
 * settings. Camera moves take effect at once; there are no map tiles.
 */
public class AMap implements Marker.TopListener {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 19f;

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private OnMarkerClickListener onMarkerClickListener;
    LatLng target = new LatLng(0, 0);
    float zoom = MIN_ZOOM;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        return marker;
    }

    /**
     * Removes every marker.
     */
    public void clear() {
        markers.clear();
    }

    @Override
    public void bringToTop(Marker marker) {
        if (markers.remove(marker)) {
            markers.add(marker);
        }
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        } else if (update.bounds != null) {
            fit(update.bounds, update.padding);
        } else {
            double size = Projection.worldSize(zoom);
            double[] center = Projection.toWorld(target, size);
            target = Projection.fromWorld(center[0] + update.scrollX, center[1] + update.scrollY, size);
        }
    }

    /**
     * The same move as moveCamera; there is no map drawn to animate.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Centres the box and takes the largest zoom that shows it inside the padding. Before the map
     * view has a size only the centre changes.
     */
    private void fit(LatLngBounds bounds, int padding) {
        double[] sw = Projection.toWorld(bounds.southwest, 256);
        double[] ne = Projection.toWorld(bounds.northeast, 256);
        target = Projection.fromWorld((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2, 256);
        int width = getViewWidth() - 2 * padding;
        int height = getViewHeight() - 2 * padding;
        if (width <= 0 || height <= 0) {
            return;
        }
        double spanX = Math.abs(ne[0] - sw[0]);
        double spanY = Math.abs(sw[1] - ne[1]);
        double zoomX = spanX == 0 ? MAX_ZOOM : Math.log(width / spanX) / Math.log(2);
        double zoomY = spanY == 0 ? MAX_ZOOM : Math.log(height / spanY) / Math.log(2);
        zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
    }

    int getViewWidth() {
        return mapView.getWidth();
    }

    int getViewHeight() {
        return mapView.getHeight();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
