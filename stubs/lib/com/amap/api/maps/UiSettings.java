// Stand-in for com.amap.api.maps.UiSettings of the AMap 3D map SDK (the SDK renders through an
// Android-only native library, so the map is replaced here), written from the app's calls. The
// stand-in map draws no controls, compass, scale bar or logo; it keeps what the app sets.
package com.amap.api.maps;

public final class UiSettings {
    private boolean zoomControls = true, compass, myLocationButton, rotateGestures = true, scaleControls,
            tiltGestures = true, indoorSwitch = true;
    private int logoBottomMargin;

    UiSettings() {
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public boolean isCompassEnabled() {
        return compass;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGestures;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public boolean isScaleControlsEnabled() {
        return scaleControls;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGestures;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public boolean isIndoorSwitchEnabled() {
        return indoorSwitch;
    }

    public void setIndoorSwitchEnabled(boolean enabled) {
        indoorSwitch = enabled;
    }

    public int getLogoBottomMargin() {
        return logoBottomMargin;
    }

    public void setLogoBottomMargin(int margin) {
        logoBottomMargin = margin;
    }
}
