// Stand-in for com.amap.api.maps.model.Marker of the AMap 3D map SDK (the SDK renders through an
// Android-only native library, so the map is replaced here), written from the app's calls.
package com.amap.api.maps.model;

/**
 * A point on the map with an icon, a title and a snippet. A marker placed by pixels
 * (setPositionByPixels) stays at that spot of the view while the camera moves, and its position is
 * the point under it.
 */
public final class Marker {
    private final StandInMap map;
    private LatLng position;
    private boolean pinned;
    private int pinnedX, pinnedY;
    private final float anchorU, anchorV;
    private float zIndex;
    private BitmapDescriptor icon;
    private boolean infoWindowEnable;
    private boolean clickable = true;
    private String title, snippet;
    private Object object;

    public Marker(MarkerOptions options, StandInMap map) {
        this.map = map;
        position = options.position;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        zIndex = options.zIndex;
        icon = options.icon;
        infoWindowEnable = options.infoWindowEnable;
    }

    public LatLng getPosition() {
        return pinned ? map.fromScreenLocation(pinnedX, pinnedY) : position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        pinned = false;
        map.redraw();
    }

    public void setPositionByPixels(int x, int y) {
        pinned = true;
        pinnedX = x;
        pinnedY = y;
        map.redraw();
    }

    /** Where the marker is pinned on the view, or null when it follows its position. */
    public int[] getPinnedPixels() {
        // This is not a method of the SDK's Marker. Each call returns a new two-element array, so
        // changing the array does not move the marker.
        return pinned ? new int[] {pinnedX, pinnedY} : null;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setToTop() {
        zIndex = map.topZIndex();
        map.redraw();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.redraw();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean isInfoWindowEnable() {
        return infoWindowEnable;
    }

    public void setInfoWindowEnable(boolean enable) {
        infoWindowEnable = enable;
        if (!enable) map.hideInfoWindow(this);
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /** Shows the map's info window for this marker (its adapter builds the view), if the marker allows one. */
    public void showInfoWindow() {
        if (infoWindowEnable) map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public void destroy() {
        map.remove(this);
    }
}
