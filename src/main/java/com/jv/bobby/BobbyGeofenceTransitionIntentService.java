/*
 * Handles geofence events delivered by intent on the IntentService worker thread. An event that
 * carries an error is logged by its status-code string and dropped. Otherwise its triggering
 * location is stored in LocationTracker. Enter and exit transitions each post a notification when
 * Flags.debug is on, and only an enter transition runs ProgramsChecker.checkForAllPrograms on the
 * application object.
 */
package com.jv.bobby;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.jv.bobby.configuration.Bobby;
import com.jv.bobby.configuration.Flags;
import com.jv.bobby.utils.BobbyLog;
import com.jv.bobby.utils.LocationTracker;
import com.jv.bobby.utils.NotificationHelper;
import com.jv.bobby.utils.ProgramsChecker;

public class BobbyGeofenceTransitionIntentService extends IntentService {

	private static final String TAG = BobbyGeofenceTransitionIntentService.class.getSimpleName();

	public BobbyGeofenceTransitionIntentService() {
		// The name passed to super names the worker thread that runs onHandleIntent.
		super("BobbyGeofenceTransitionIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		BobbyLog.debug("BobbyGeofenceTransitionIntentService onHandleIntent(Intent intent)");

		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

		if (geofencingEvent.hasError()) {
			String errorMessage = GeofenceStatusCodes.getStatusCodeString(geofencingEvent.getErrorCode());
			Log.e("Bobby", "" + errorMessage);
			return;
		}

		// Get the transition type.
		int geofenceTransition = geofencingEvent.getGeofenceTransition();

		// The location is stored before the transition filter, so a transition of any other type
		// still updates it.
		LocationTracker.getInstance().setLastLocation(geofencingEvent.getTriggeringLocation());

		if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

			if (Flags.debug) {

				String message = "";

				if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER)
					message = System.currentTimeMillis() + "_GEOFENCE_TRANSITION_ENTER in location : " + geofencingEvent.getTriggeringLocation();

				else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)
					message = System.currentTimeMillis() + "_GEOFENCE_TRANSITION_EXIT in location : " + geofencingEvent.getTriggeringLocation();

				// The current millisecond time cast to int keeps its low 32 bits and serves as the
				// notification id.
				NotificationHelper.getInstance().showNotification((int) System.currentTimeMillis(), "Geofencing", message, R.drawable.ic_launcher, -1, getApplicationContext().getResources().getColor(R.color.BobbyColorBlue1), "Geofencing", message, System.currentTimeMillis(), null, intent);
			}

			if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
				// The cast assumes the application context is the Bobby application class.
				ProgramsChecker.checkForAllPrograms((Bobby) getApplicationContext());
			}
		}
	}
}
