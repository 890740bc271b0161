// Stand-in for com.amap.api.maps.model.CameraPosition of the AMap 3D map SDK (the SDK renders through
// an Android-only native library, so the map is replaced here), written from the app's calls.
package com.amap.api.maps.model;

/** Where the map looks: the point at the view's centre and the zoom level. */
public final class CameraPosition {
    /**
     * Unlike the SDK's CameraPosition, no tilt or bearing is kept.
     */
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "target=" + target + " zoom=" + zoom;
    }
}
