// Stand-in for com.amap.api.maps.model.BitmapDescriptor of the AMap 3D map SDK (the SDK renders
// through an Android-only native library, so the map is replaced here), written from the app's calls.
package com.amap.api.maps.model;

/** A marker image: the drawable resource it comes from. */
public final class BitmapDescriptor {
    /**
     * The SDK's descriptor wraps a bitmap; this one keeps only a resource id.
     */
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
