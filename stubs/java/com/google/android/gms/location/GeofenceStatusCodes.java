// Plain stand-in for Google Play services' GeofenceStatusCodes, used because the real one needs Google Play services.
package com.google.android.gms.location;

public final class GeofenceStatusCodes {

    private GeofenceStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case 0:
                return "SUCCESS";
            case 1000:
                return "GEOFENCE_NOT_AVAILABLE";
            case 1001:
                return "GEOFENCE_TOO_MANY_GEOFENCES";
            case 1002:
                return "GEOFENCE_TOO_MANY_PENDING_INTENTS";
            default:
                return "Unknown geofence status code: " + statusCode;
        }
    }
}
