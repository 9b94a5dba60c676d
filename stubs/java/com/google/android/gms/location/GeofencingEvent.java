// Plain stand-in for Google Play services' GeofencingEvent, used because the real one needs Google Play services.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

/**
 * Reads a transition from plain intent extras, so a host or a test can deliver one.
 */
public class GeofencingEvent {

    /** int: Geofence.GEOFENCE_TRANSITION_ENTER or GEOFENCE_TRANSITION_EXIT. */
    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    /** android.location.Location (Parcelable). */
    public static final String EXTRA_TRIGGERING_LOCATION = "com.google.android.gms.location.EXTRA_TRIGGERING_LOCATION";
    /** int: a GeofenceStatusCodes code; absent or 0 means no error. */
    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.EXTRA_ERROR_CODE";

    private final int geofenceTransition;
    private final Location triggeringLocation;
    private final int errorCode;

    private GeofencingEvent(int geofenceTransition, Location triggeringLocation, int errorCode) {
        this.geofenceTransition = geofenceTransition;
        this.triggeringLocation = triggeringLocation;
        this.errorCode = errorCode;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1),
                (Location) intent.getParcelableExtra(EXTRA_TRIGGERING_LOCATION),
                intent.getIntExtra(EXTRA_ERROR_CODE, -1));
    }

    public boolean hasError() {
        return errorCode != -1 && errorCode != 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return geofenceTransition;
    }

    public Location getTriggeringLocation() {
        return triggeringLocation;
    }
}
