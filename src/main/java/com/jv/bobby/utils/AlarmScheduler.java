package com.jv.bobby.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmScheduler {

    private static final String TAG = AlarmScheduler.class.getSimpleName();

    // Schedules an inexact repeating alarm that fires the given broadcast intent,
    // starting at firstAlarm and repeating every repeatFrequency milliseconds.
    public static void schedule(Context context, Intent intent, long firstAlarm, long repeatFrequency) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and flags 0 give the same PendingIntent identity for an equal intent.
        // This lets cancel remove an alarm set earlier.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        // cancel previous alarms based on pendingIntent
        alarmManager.cancel(pendingIntent);

        // firstAlarm is wall-clock milliseconds. The device wakes to fire, but inexact alarms may
        // be delayed or batched.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstAlarm, repeatFrequency, pendingIntent);
    }
}
