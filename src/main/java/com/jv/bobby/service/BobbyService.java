/*
 * Bound or started service that keeps geofences registered over time. Creating it schedules a
 * repeating alarm aimed at BobbyAlarmReceiver, and both its binder call and a restart intent ask
 * GeofenceManager for a coalesced refresh.
 */
package com.jv.bobby.service;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.jv.bobby.utils.AlarmScheduler;
import com.jv.bobby.utils.GeofenceManager;

public class BobbyService extends Service {

    // stub
    private IBobbyService.Stub binder = new IBobbyService.Stub() {
        @Override
        public int getPid() {
            return Process.myPid();
        }

        @Override
        public void refreshGeofences() {
            BobbyService.this.refreshGeofences();
        }
    };

    private void scheduleAlarm() {
        // 6 × 3,600,000 ms = 21,600,000 ms; the first alarm also waits this long, so nothing fires
        // at creation.
        long repeatFrequency = AlarmManager.INTERVAL_HOUR * 6; // every 6 hours
        long firstAlarm = System.currentTimeMillis() + repeatFrequency; // 6 hours delay
        Intent intent = new Intent(this, BobbyAlarmReceiver.class);
        // AlarmScheduler cancels any alarm for an equal intent first, so each onCreate replaces
        // the schedule instead of adding a second one.
        AlarmScheduler.schedule(this, intent, firstAlarm, repeatFrequency);
    }

    private void refreshGeofences() {
        GeofenceManager.getInstance().requestRefreshAllGeofences();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        scheduleAlarm();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action just keeps the service running without a refresh.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("INTENT_ACTION_RESTART")) {
            refreshGeofences();
        }

        return START_STICKY; // restart if killed, START_NOT_STICKY otherwise
    }
}
