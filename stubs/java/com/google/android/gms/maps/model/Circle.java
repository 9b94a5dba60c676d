// Plain stand-in for Google Maps' Circle, used because the real one needs Google Play services.
package com.google.android.gms.maps.model;

/**
 * A circle on a map, radius in metres; onChange tells the map to redraw.
 */
public class Circle {

    private final Runnable onChange;
    private final int strokeColor;
    private final int fillColor;
    private LatLng center;
    private double radius;

    public Circle(CircleOptions options, Runnable onChange) {
        this.onChange = onChange;
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
        this.center = options.getCenter();
        this.radius = options.getRadius();
    }

    public void setCenter(LatLng center) {
        this.center = center;
        onChange.run();
    }

    public void setRadius(double radius) {
        this.radius = radius;
        onChange.run();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
