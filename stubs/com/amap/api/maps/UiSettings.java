// Stand-in for com.amap.api.maps.UiSettings (AMap SDK, not served): holds the map's control settings.
package com.amap.api.maps;

public class UiSettings {
    private boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }
}
