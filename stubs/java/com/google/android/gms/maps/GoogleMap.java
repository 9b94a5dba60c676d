// Plain stand-in for Google Maps' GoogleMap, used because the real one needs Google Play services.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps markers, circles and the camera, and draws them as solid shapes on a plain background:
 * no tiles, traffic or location dot. Camera moves are immediate.
 */
public class GoogleMap {

    public interface OnMapClickListener {

        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    public interface SnapshotReadyCallback {

        void onSnapshotReady(Bitmap snapshot);
    }

    public interface CancelableCallback {

        void onFinish();
    }

    private static final int BACKGROUND_COLOR = 0xFFDDE8D8;
    private static final int MARKER_COLOR = 0xFFD32F2F;
    private static final float MARKER_RADIUS_DP = 8f;
    private static final float MARKER_TAP_DP = 24f;
    private static final float STROKE_DP = 2f;
    private static final int SNAPSHOT_SIZE = 256;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private boolean myLocationEnabled;
    private boolean trafficEnabled;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private View view;

    GoogleMap() {
    }

    void setView(View view) {
        this.view = view;
    }

    private void changed() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    /**
     * This stub only stores the flag and checks no permission. Google Maps throws
     * SecurityException when location permission is not granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void clear() {
        markers.clear();
        circles.clear();
        changed();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::changed);
        markers.add(marker);
        changed();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, this::changed);
        circles.add(circle);
        changed();
        return circle;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        changed();
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            // Here onFinish runs before animateCamera returns. Google Maps calls it only when the
            // animation ends.
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void snapshot(SnapshotReadyCallback callback) {
        int width = SNAPSHOT_SIZE;
        int height = SNAPSHOT_SIZE;
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            width = view.getWidth();
            height = view.getHeight();
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap), width, height);
        // The callback runs before snapshot returns. Google Maps delivers the snapshot later on
        // the main thread.
        callback.onSnapshotReady(bitmap);
    }

    private float density() {
        return (view != null ? view.getResources() : Resources.getSystem()).getDisplayMetrics().density;
    }

    /** The centre of a marker's dot, placed so the anchor point of the dot is on the position. */
    private static PointF markerCentre(Marker marker, MapProjection projection, float density) {
        PointF point = projection.toScreen(marker.getPosition());
        float size = 2 * MARKER_RADIUS_DP * density;
        point.offset((0.5f - marker.getAnchorU()) * size, (0.5f - marker.getAnchorV()) * size);
        return point;
    }

    void draw(Canvas canvas, int width, int height) {
        float density = density();
        MapProjection projection = new MapProjection(camera, width, height, density);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        canvas.drawColor(BACKGROUND_COLOR);

        paint.setStrokeWidth(STROKE_DP * density);
        for (Circle circle : circles) {
            PointF centre = projection.toScreen(circle.getCenter());
            float radius = projection.metresToPixels(circle.getRadius(), circle.getCenter().latitude);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(centre.x, centre.y, radius, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(centre.x, centre.y, radius, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MARKER_COLOR);
        for (Marker marker : markers) {
            PointF centre = markerCentre(marker, projection, density);
            canvas.drawCircle(centre.x, centre.y, MARKER_RADIUS_DP * density, paint);
        }
    }

    /** A tap within MARKER_TAP_DP of a marker's dot clicks the nearest such marker, else the map. */
    void tap(float x, float y, int width, int height) {
        float density = density();
        MapProjection projection = new MapProjection(camera, width, height, density);

        Marker tapped = null;
        double nearest = MARKER_TAP_DP * density;
        for (Marker marker : markers) {
            PointF centre = markerCentre(marker, projection, density);
            double distance = Math.hypot(centre.x - x, centre.y - y);
            if (distance <= nearest) {
                nearest = distance;
                tapped = marker;
            }
        }

        if (tapped != null) {
            if (markerClickListener != null) {
                // The listener's boolean result is ignored here. In Google Maps, false lets the
                // default behaviour move the camera to the marker and open its info window.
                markerClickListener.onMarkerClick(tapped);
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreen(x, y));
        }
    }
}
