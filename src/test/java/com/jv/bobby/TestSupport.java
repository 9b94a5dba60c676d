package com.jv.bobby;

import android.location.Location;

import com.sun.net.httpserver.HttpServer;

import java.net.BindException;
import java.util.concurrent.Callable;

import backend.BobbyBackend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: waiting for answers that come from other threads, the replacement backend,
 * and fixes.
 */
public class TestSupport {

    /** The default programs' point, where the replacement backend has its data. */
    public static final double LAT = 44.881948;
    public static final double LNG = -0.685552;

    /** Runs the main looper until the condition holds, failing after 10 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Starts the replacement backend on the port of ConfigApiUrl (8088); stop it with stop(0). */
    public static HttpServer startBackend() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return BobbyBackend.start(8088, "stubs/backend/places.txt");
            } catch (BindException e) {
                // another run holds the port: wait for it
                assertTrue("port 8088 stays busy", System.currentTimeMillis() < end);
                Thread.sleep(200);
            }
        }
    }

    public static Location location(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
