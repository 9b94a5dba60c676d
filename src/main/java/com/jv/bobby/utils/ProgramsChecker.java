/*
 * Checks every stored program against its day, hour and geo conditions, using the tracker's last
 * location, and fires an alert for each program that passes. Programs set to fire once are removed
 * after they fire. Alerts are saved after each firing, programs are saved once if any were
 * removed, and a UI refresh broadcast goes out if anything fired.
 */
package com.jv.bobby.utils;

import android.content.Intent;
import android.location.Location;

import com.jv.bobby.configuration.Bobby;
import com.jv.bobby.model.Alert;
import com.jv.bobby.model.Alerts;
import com.jv.bobby.model.GeoPoint;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.Programs;

public class ProgramsChecker {

	public static void checkForAllPrograms(Bobby bobby) {

		BobbyLog.debug("ProgramsUtils checkForAllPrograms");
		boolean hasToRefresh = false;
		boolean hasToSave = false;

		Programs programs = bobby.programs;
		Location location = LocationTracker.getInstance().getLastLocation();
		Alerts alerts = bobby.alerts;

		if (programs != null) {

			Program program;
			// Walking from the end lets remove(i) delete an item without shifting the indices
			// still to be visited.
			for (int i = programs.size() - 1; i >= 0; i--) {
				program = programs.get(i);
				if (triggerProgram(bobby, location, program, alerts)) {
					hasToRefresh = true;
					// Frequency 2: the program fires once, then is removed
					if (program.m_frequency == Program.FREQUENCY_ONE_PASSAGE) {
						GeofenceManager.getInstance().removeProgramGeofence(
								program, null);
						programs.remove(i);
						hasToSave = true;
					}
				}
			}
		}

		if (hasToSave) {
			BobbyFiles.savePrograms(bobby);
		}

		if (hasToRefresh) {
			bobby.sendBroadcast(new Intent("intent_action_refresh_ui"));
		}
	}

	public static boolean triggerProgram(Bobby bobby, Location location,
			Program program, Alerts alerts) {

		boolean fired = false;

		// A program fires only when it has an action, has at least one hour or geo condition, has
		// no alert already recorded for it, and passes all three condition checks.
		if (program != null && program.m_action != null
				&& (program.m_conditionHour != null || program.m_conditionGeo != null)
				&& !alerts.alertAllreadyTrigger(program)
				&& program.conditionDayOk() && program.conditionHourOk()
				&& program.conditionGeoOk(location)) {
			// The alert is tagged with the current location as a point with a 10 km radius.
			GeoPoint bestPoint = new GeoPoint("", location.getLatitude(),
					location.getLongitude());
			bestPoint.setRadiusInKm(10.0F);
			Alert alert = program.createAlert(SequenceCounter.current(),
					bestPoint);
			// Trigger alert before adding to alerts list
			alert.execute();
			alerts.add(alert);
			// The alert was created with the current sequence value, and the sequence then
			// advances to the new alert's id.
			SequenceCounter.advanceTo(alert.m_id);
			fired = true;

			BobbyFiles.saveAlerts(bobby);
		}

		return fired;
	}
}
