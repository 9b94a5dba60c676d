// Plain stand-in for the projection of Google Maps' GoogleMap, used because the real one needs Google Play services.
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Web Mercator between LatLng and view pixels: the world is 256 dp * 2^zoom wide and the camera
 * target sits at the view centre. Used both for drawing and for taps.
 */
final class MapProjection {

    private static final double EARTH_CIRCUMFERENCE_M = 2 * Math.PI * 6378137.0;
    private static final double MAX_LATITUDE = 85.05112878;

    private final double worldWidth;
    private final double originX;
    private final double originY;

    MapProjection(CameraPosition camera, int width, int height, float density) {
        worldWidth = 256.0 * density * Math.pow(2, camera.zoom);
        originX = worldX(camera.target.longitude) - width / 2.0;
        originY = worldY(camera.target.latitude) - height / 2.0;
    }

    private double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * worldWidth;
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldWidth;
    }

    PointF toScreen(LatLng point) {
        return new PointF((float) (worldX(point.longitude) - originX), (float) (worldY(point.latitude) - originY));
    }

    LatLng fromScreen(float x, float y) {
        double longitude = (originX + x) / worldWidth * 360.0 - 180.0;
        longitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (originY + y) / worldWidth))));
        return new LatLng(latitude, longitude);
    }

    float metresToPixels(double metres, double latitude) {
        double metresPerPixel = EARTH_CIRCUMFERENCE_M * Math.cos(Math.toRadians(latitude)) / worldWidth;
        return (float) (metres / metresPerPixel);
    }
}
