// Part of the stand-in for the AMap 3D map SDK (the SDK renders through an Android-only native
// library, so the map is replaced here): what markers and circles need from the map that holds them.
// Not an AMap type; com.amap.api.maps.AMap implements it.
package com.amap.api.maps.model;

public interface StandInMap {
    /** Something drawn changed. */
    void redraw();

    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);

    /** Takes a marker or circle off the map. */
    void remove(Object overlay);

    /** The point under a pixel of the map view, at the current camera. */
    LatLng fromScreenLocation(int x, int y);

    /** A z-index above every marker on the map. */
    float topZIndex();
}
