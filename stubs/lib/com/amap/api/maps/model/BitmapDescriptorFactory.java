// Stand-in for com.amap.api.maps.model.BitmapDescriptorFactory of the AMap 3D map SDK (the SDK renders
// through an Android-only native library, so the map is replaced here), written from the app's calls.
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // No drawable is loaded here, unlike the SDK, which decodes the resource into a bitmap.
        return new BitmapDescriptor(resourceId);
    }
}
