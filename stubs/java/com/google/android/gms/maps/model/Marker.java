// Plain stand-in for Google Maps' Marker, used because the real one needs Google Play services.
package com.google.android.gms.maps.model;

/**
 * A marker on a map; onChange tells the map to redraw.
 */
public class Marker {

    private final Runnable onChange;
    private final float anchorU;
    private final float anchorV;
    private LatLng position;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.onChange = onChange;
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.position = options.getPosition();
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public LatLng getPosition() {
        return position;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }
}
