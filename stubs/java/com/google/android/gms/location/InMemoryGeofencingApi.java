// Plain stand-in for the geofencing service behind Google Play services' LocationServices, used because the real one needs Google Play services.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the registered geofences by request id, and the PendingIntent a host fires for a
 * transition (with the extras GeofencingEvent reads). Every request succeeds at once.
 */
public class InMemoryGeofencingApi implements GeofencingApi {

    private final Map<String, Geofence> geofences = new LinkedHashMap<>();
    private PendingIntent pendingIntent;

    @Override
    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        for (Geofence geofence : request.getGeofences()) {
            geofences.put(geofence.getRequestId(), geofence);
        }
        this.pendingIntent = pendingIntent;

        return new PendingResult<>(new Status(Status.SUCCESS, "Added " + request.getGeofences().size() + " geofence(s)"));
    }

    @Override
    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        geofences.keySet().removeAll(requestIds);

        return new PendingResult<>(new Status(Status.SUCCESS, "Removed " + requestIds.size() + " geofence(s)"));
    }
}
