// Stand-in for com.amap.api.maps.Projection of the AMap 3D map SDK (the SDK renders through an
// Android-only native library, so the map is replaced here), written from the app's calls.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Web Mercator with 256-pixel tiles: at zoom z the world is 256 * 2^z pixels wide, and the camera
 * target sits at the centre of the view.
 */
public final class Projection {
    static final double EARTH_CIRCUMFERENCE = 40075016.686;
    private static final double MAX_LATITUDE = 85.0511287798;

    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng point) {
        double size = worldSize(camera.zoom);
        double x = width / 2.0 + (worldX(point.longitude) - worldX(camera.target.longitude)) * size;
        double y = height / 2.0 + (worldY(point.latitude) - worldY(camera.target.latitude)) * size;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    /**
     * Package-private and taking two ints here, whereas the SDK's Projection offers a public
     * fromScreenLocation(Point).
     */
    LatLng fromScreenLocation(int x, int y) {
        double size = worldSize(camera.zoom);
        double wx = worldX(camera.target.longitude) + (x - width / 2.0) / size;
        double wy = worldY(camera.target.latitude) + (y - height / 2.0) / size;
        return new LatLng(latitude(wy), longitude(wx));
    }

    /** Metres covered by one pixel at the camera target. */
    float metersPerPixel() {
        return (float) (EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(camera.target.latitude)) / worldSize(camera.zoom));
    }

    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    /** 0 at longitude -180, 1 at +180. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 0 at the north edge of the Mercator square, 1 at the south edge. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360.0 - 180.0;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }
}
