/*
 * Singleton wrapper over a Google Analytics tracker. init stores the Android id, creates the
 * tracker and chains its crash reporter ahead of the existing default exception handler.
 * trackScreen and trackEvent then send hits tagged with custom dimensions 1 (Android id), 2
 * (geofence coordinates) and 3 (distance). init has to run before either method, since the tracker
 * is only set there.
 */
package com.jv.bobby.utils;

import android.provider.Settings;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jv.bobby.configuration.Bobby;
import com.jv.bobby.model.GeoPoint;

public class Analytics {

    private static Analytics instance;

    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }

        return instance;
    }

    private GoogleAnalytics analytics;
    private Tracker tracker;

    private String androidId;

    public void init(Bobby app, String trackingId) {
        // store android id
        androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);

        // register tracker
        analytics = GoogleAnalytics.getInstance(app);
        tracker = analytics.newTracker(trackingId);

        // register exception handler
        analytics.setLocalDispatchPeriod(60);

        // ExceptionReporter receives the previous default handler, so crashes are reported and
        // then passed on to it rather than replacing it.
        Thread.UncaughtExceptionHandler handler = new ExceptionReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), app);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    public void trackScreen(String name) {
        // A null name sends nothing and leaves the tracker's screen name unchanged.
        if (name != null) {
            tracker.setScreenName(name);

            HitBuilders.AppViewBuilder hitBuilder = new HitBuilders.AppViewBuilder();

            // CD1 has Android_id
            if (androidId != null) {
                hitBuilder.setCustomDimension(1, androidId);
            }

            tracker.send(hitBuilder.build());
        }
    }

    public void trackEvent(String category, String action, String label) {
        // Passes -1 as the distance so dimension 3 is left out, and null for both the value and
        // the point.
        trackEvent(category, action, label, null, null, -1.f);
    }

    public void trackEvent(String category, String action, String label, GeoPoint geoPoint, float distm) {
        trackEvent(category, action, label, null, geoPoint, distm);
    }

    public void trackEvent(String category, String action, String label, Long value, GeoPoint geoPoint, float distm) {
        HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
        hitBuilder.setCategory(category);
        hitBuilder.setAction(action);

        if (label != null) {
            hitBuilder.setLabel(label);
        }

        if (value != null) {
            hitBuilder.setValue(value);
        }

        // CD1 has Android_id
        if (androidId != null) {
            hitBuilder.setCustomDimension(1, androidId);
        }

        // CD2 has Geofence lat, lng
        if (geoPoint != null) {
            // A point at 48.85, 2.35 is sent as "48.85, 2.35".
            hitBuilder.setCustomDimension(2, geoPoint.getLat() + ", " + geoPoint.getLng());
        }

        // CD3 has Distance in meters
        if (distm >= 0.f) {
            // Any negative distance means no distance. A distance of 150.5 m is sent as "150.5",
            // and 0 is still sent as "0.0".
            hitBuilder.setCustomDimension(3, distm + "");
        }

        tracker.send(hitBuilder.build());
    }
}
