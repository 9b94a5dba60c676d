/*
 * Keeps a list of parking entries for an alert and turns that list into an analytics event, a
 * notification and a spoken sentence. initWithJsonObject fills m_parkings from a JSON array and
 * reuses the same list on a refresh; the other methods only read it.
 * gaTrackEventReceptionOrRefresh reports a reception only while the list is still null, so calling
 * it after the first fill reports a refresh. The notification joins every entry into one text,
 * while speech uses only the first entry.
 */
package com.jv.bobby.model.task_action;

import android.content.Intent;

import com.jv.bobby.R;
import com.jv.bobby.activity.SplashActivity;
import com.jv.bobby.model.Alert;
import com.jv.bobby.model.GeoPoint;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.task_action.data.Parking;
import com.jv.bobby.model.task_action.data.Parkings;
import com.jv.bobby.utils.AppContextHolder;
import com.jv.bobby.utils.Analytics;
import com.jv.bobby.utils.NotificationHelper;
import com.jv.bobby.utils.NumberFormatHelper;
import com.jv.bobby.utils.SpeechUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParkingAction extends TaskAction {
	
	// ---------
	// CONSTANTS
	// ---------
	
	private static final long serialVersionUID = 1L;
	
	// -----------
	// MEMBERS VAR
	// -----------
	
	public Parkings m_parkings;
	
	// -----------
	// CONSTRUCTOR
	// -----------

	public ParkingAction() {
		super();
		m_parkings = null;
	}
	
	/**
	 * Wraps the source's list in a new Parkings instead of sharing the reference; a null source or
	 * a null list leaves m_parkings null.
	 */
	public ParkingAction(ParkingAction a_parkingAction) {
		super();
		if (a_parkingAction != null) {
			if (a_parkingAction.m_parkings != null) {
				m_parkings = new Parkings(a_parkingAction.m_parkings);
			}
		}
	}
	
	// -------------
	// OVERLOAD FUNC
	// -------------
	
	@Override
	public ParkingAction copy() {
		return new ParkingAction(this);
	}
	
	/**
	 * A null m_parkings means no data has arrived yet, so the event is tagged "Reception";
	 * otherwise it is "Refresh Card". Both pass the point and its radius in metres.
	 */
	@Override
	public void gaTrackEventReceptionOrRefresh(GeoPoint a_geoPoint) {
		if (m_parkings == null) {
			Analytics.getInstance().trackEvent("Alert", "Reception", "Parking", a_geoPoint, a_geoPoint.getRadiusInMetter());
		} else {
			Analytics.getInstance().trackEvent("Alert", "Refresh Card", "Parking", a_geoPoint, a_geoPoint.getRadiusInMetter());
		}
	}

	@Override
	public String getGALabel() {
		return "Parking";
	}
	
	/**
	 * Expects a JSON array of parking objects, and each element becomes one Parking in array
	 * order. Any exception, such as a failed cast, is caught and printed, and the entries added
	 * before the failure are kept. Null input leaves the list as it was.
	 */
	@Override
	public void initWithJsonObject(Object a_jsonObject) {
		if (a_jsonObject != null) {
			try {
				JSONArray jsonArray = (JSONArray)a_jsonObject;
				
				// Needed for refresh
				if (m_parkings == null) {
					m_parkings = new Parkings();
				} else {
					m_parkings.clear();
				}
				

				for (int a = 0; a < jsonArray.length(); a++) {
					JSONObject jsonObject = jsonArray.getJSONObject(a);

					Parking parking = new Parking(jsonObject);
					m_parkings.add(parking);
				}
	
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void launchNotification(Program a_program, Alert a_alert) {
		// When the program turns notifications off, nothing is built or shown and m_idNotification
		// keeps its previous value.
		if (a_program.m_showNotification == true) {
			String paString = "";
			if (m_parkings != null) {
				for (int a = 0; a < m_parkings.size(); a++) {
					Parking parking = m_parkings.get(a);
					if (parking != null) {
						// A newline goes in only between entries, so the text never starts with
						// one. Example: entries A and B give "A\n<dispo A>[ - km]\nB\n<dispo B>[ -
						// km]".
						if (!paString.equals("")) paString += "\n";
						
						paString += parking.m_name;
						paString += "\n";
						String dispo = parking.getDispoString(AppContextHolder.getInstance().getContext());

						String distanceString = "";
						// The " - km" suffix is added only for a positive distance; zero or
						// negative shows availability alone.
						if (parking.m_distance > 0) {
							distanceString = " - " + String.format(AppContextHolder.getInstance().getContext().getString(R.string.TextKm), NumberFormatHelper.getInstance().getNumberFormat().format(parking.m_distance));
						}
						
						paString += (dispo + distanceString);
					}
				}
			}
			
			// The current time narrowed to int becomes the notification id and is stored on the
			// alert.
			a_alert.m_idNotification = (int)System.currentTimeMillis();

			// Tapping opens SplashActivity with the parking action string; CLEAR_TOP removes the
			// activities above an existing instance.
			Intent notificationIntent = new Intent(AppContextHolder.getInstance().getContext(), SplashActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.setAction("INTENT_ACTION_OPEN_NOTIFICATIONS_PARKING");

			NotificationHelper.getInstance().showNotification(a_alert.m_idNotification,
																a_program.m_name,
																AppContextHolder.getInstance().getContext().getResources().getString(R.string.TextNextSteps), 
																R.drawable.picto_parking, 
																-1,
																AppContextHolder.getInstance().getContext().getResources().getColor(R.color.BobbyColorBlueParking),
																a_program.m_name, 
																paString, 
																System.currentTimeMillis(), 
																null,
																notificationIntent);
		}
	}
	
	@Override
	public void readWithTextToSpeech(Alert a_alert) {
		// Speaks only for an unread alert with at least one parking, and only the first entry is
		// used: its free count and name fill the TTS string.
		if ((a_alert.m_readed == false) && (m_parkings != null) && (m_parkings.isEmpty() == false)) {
			Parking parking = m_parkings.get(0);
				
			String toRead =	String.format(AppContextHolder.getInstance().getContext().getResources().getString(R.string.TextTTSParking), 
					parking.m_nbFree,
					parking.m_name
			);
	
			SpeechUtils.getInstance().speak(a_alert, toRead);
		}
	}
}
