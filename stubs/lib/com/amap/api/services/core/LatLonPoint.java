// Stand-in for com.amap.api.services.core.LatLonPoint of the AMap search SDK (its searches call AMap's
// remote service with a key, which cannot be reached here), written from the app's calls.
package com.amap.api.services.core;

public final class LatLonPoint {
    /**
     * The SDK's LatLonPoint has setters, but here the coordinates are fixed once the point is
     * built.
     */
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
