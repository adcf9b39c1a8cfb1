// Stand-in for Google Maps (com.google.android.gms:play-services-maps): options for a new map view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {
    private Boolean liteMode;
    private Boolean mapToolbarEnabled;
    private Boolean zoomControlsEnabled;
    /**
     * Compass and fragment-lifecycle settings are stored but have no getters here, unlike the Maps
     * SDK's GoogleMapOptions.
     */
    private Boolean compassEnabled;
    private Boolean useViewLifecycleInFragment;
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    private CameraPosition camera;

    public GoogleMapOptions liteMode(boolean enabled) {
        liteMode = enabled;
        return this;
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        compassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions useViewLifecycleInFragment(boolean enabled) {
        useViewLifecycleInFragment = enabled;
        return this;
    }

    public GoogleMapOptions mapType(int type) {
        mapType = type;
        return this;
    }

    public GoogleMapOptions camera(CameraPosition position) {
        camera = position;
        return this;
    }

    public Boolean getLiteMode() {
        return liteMode;
    }

    public Boolean getMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    public Boolean getZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public int getMapType() {
        return mapType;
    }

    public CameraPosition getCamera() {
        return camera;
    }
}
