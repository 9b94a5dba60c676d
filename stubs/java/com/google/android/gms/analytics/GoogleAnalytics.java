// Plain stand-in for Google Analytics' GoogleAnalytics, used because the real library is not served.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private int localDispatchPeriod;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }

        return instance;
    }

    private GoogleAnalytics() {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** Kept only; hits are never dispatched anywhere. */
    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }
}
