// Stand-in for com.amap.api.maps.CameraUpdateFactory of the AMap 3D map SDK (the SDK renders through
// an Android-only native library, so the map is replaced here), written from the app's calls.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 3f, MAX_ZOOM = 20f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((current, width, height) -> new CameraPosition(target, clampZoom(zoom)));
    }

    /**
     * The largest zoom at which the bounds fit inside the view less the paddings, with the bounds
     * centred in that inner rectangle. Bounds without points leave the camera where it is.
     */
    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int paddingLeft, int paddingRight,
                                                   int paddingTop, int paddingBottom) {
        return new CameraUpdate((current, width, height) -> {
            if (bounds.southwest == null) return current;
            double west = Projection.worldX(bounds.southwest.longitude), east = Projection.worldX(bounds.northeast.longitude);
            double north = Projection.worldY(bounds.northeast.latitude), south = Projection.worldY(bounds.southwest.latitude);
            double innerWidth = width - paddingLeft - paddingRight, innerHeight = height - paddingTop - paddingBottom;
            float zoom = current.zoom;
            if (innerWidth > 0 && innerHeight > 0) {
                double fitX = east > west ? Math.log(innerWidth / ((east - west) * 256)) / Math.log(2) : MAX_ZOOM;
                double fitY = south > north ? Math.log(innerHeight / ((south - north) * 256)) / Math.log(2) : MAX_ZOOM;
                zoom = clampZoom((float) Math.min(fitX, fitY));
            }
            double size = Projection.worldSize(zoom);
            // The view's centre lies half the padding difference away from the inner rectangle's centre.
            double centerX = (west + east) / 2 - (paddingLeft - paddingRight) / 2.0 / size;
            double centerY = (north + south) / 2 - (paddingTop - paddingBottom) / 2.0 / size;
            return new CameraPosition(new LatLng(Projection.latitude(centerY), Projection.longitude(centerX)), zoom);
        });
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
