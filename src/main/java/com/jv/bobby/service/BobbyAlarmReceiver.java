/*
 * Turns alarm, provider-change and boot broadcasts into a geofence refresh. onReceive logs which
 * broadcast arrived, then checks that a GPS or network provider is enabled, and only then posts a
 * refresh to a Handler on the receiving thread. With location off the broadcast is only logged.
 * The refresh goes straight to the GeofenceManager singleton, which removes the saved geofences
 * and re-adds those of all programs.
 */
package com.jv.bobby.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;

import com.jv.bobby.configuration.Flags;
import com.jv.bobby.utils.BobbyLog;
import com.jv.bobby.utils.GeofenceManager;

/**
 * Receives the repeating refresh alarm and the provider-change and boot broadcasts that the
 * manifest registers it for. Each of these triggers a full geofence refresh, but only when a
 * location provider is on.
 */
public class BobbyAlarmReceiver extends BroadcastReceiver {

    /**
     * Created on the first onReceive of this receiver instance and reused by later calls on the
     * same instance; it is bound to the looper of the thread running onReceive.
     */
    private Handler handler;

    /**
     * True when GPS, or failing that the network provider, both exists on the device and is
     * enabled; a missing LocationManager gives false.
     */
    private boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return true;
            } else if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        BobbyLog.debug("onReceive(Context " + context.getApplicationContext() + ", Intent " + intent + ")");

        if (handler == null) {
            BobbyLog.debug("Create Handler");
            handler = new Handler();
        }
        else {
            BobbyLog.debug("Reuse");
        }

        // Only logs the action; every action, including ones matched by neither branch, goes on to
        // the same location check below.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                BobbyLog.debug("PROVIDERS_CHANGED : " + intent.getExtras());
            } else if (intent.getAction().matches(Intent.ACTION_BOOT_COMPLETED)) {
                BobbyLog.debug("BOOT_COMPLETED : " + intent.getExtras());
            }
        }

        if (isLocationEnabled(context)) {
            if (Flags.debug) {
                BobbyLog.debug("intent.getAction() : " + intent.getAction());
                BobbyLog.debug("BobbyAlarmReceiver request refresh geofences");
            }

            // Posting runs the refresh after onReceive returns. It calls refreshAllGeofences
            // directly, bypassing the one-second coalescing in requestRefreshAllGeofences.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BobbyLog.debug("BobbyAlarmReceiver request refresh geofences RUN !");
                    GeofenceManager.getInstance().refreshAllGeofences();
                }
            });
        }
    }
}
