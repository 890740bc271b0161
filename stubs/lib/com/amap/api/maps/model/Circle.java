// Stand-in for com.amap.api.maps.model.Circle of the AMap 3D map SDK (the SDK renders through an
// Android-only native library, so the map is replaced here), written from the app's calls.
package com.amap.api.maps.model;

/** A filled circle on the map; its radius is in metres. */
public final class Circle {
    private final StandInMap map;
    private final LatLng center;
    private double radius;
    private int fillColor;
    private final float strokeWidth;

    public Circle(CircleOptions options, StandInMap map) {
        this.map = map;
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeWidth = options.strokeWidth;
    }

    public LatLng getCenter() {
        return center;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double meters) {
        radius = meters;
        map.redraw();
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
        map.redraw();
    }

    public void remove() {
        map.remove(this);
    }
}
