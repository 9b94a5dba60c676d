// Plain stand-in for Google Analytics' ExceptionReporter, used because the real library is not served.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Records an uncaught exception as a fatal "exception" hit, then hands it on to the previous
 * handler.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler previousHandler, Context context) {
        this.tracker = tracker;
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Map<String, String> hit = new HashMap<>();
        hit.put("hitType", "exception");
        hit.put("description", throwable + " (thread " + thread.getName() + ")");
        hit.put("fatal", "1");
        tracker.send(hit);

        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
