/*
 * Holds the bike stations returned for an alert and turns them into a notification and a spoken
 * sentence. initWithJsonObject fills m_bikes from a JSON array, and launchNotification and
 * readWithTextToSpeech then read that list. gaTrackEventReceptionOrRefresh uses whether the list
 * is still null to tell a first reception from a refresh.
 */
package com.jv.bobby.model.task_action;

import android.content.Intent;

import com.jv.bobby.R;
import com.jv.bobby.activity.SplashActivity;
import com.jv.bobby.model.Alert;
import com.jv.bobby.model.GeoPoint;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.task_action.data.Bike;
import com.jv.bobby.model.task_action.data.Bikes;
import com.jv.bobby.utils.AppContextHolder;
import com.jv.bobby.utils.Analytics;
import com.jv.bobby.utils.NotificationHelper;
import com.jv.bobby.utils.NumberFormatHelper;
import com.jv.bobby.utils.SpeechUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BikeAction extends TaskAction {
	private static final long serialVersionUID = 1L;

	public Bikes m_bikes;
	
	public BikeAction() {
		m_bikes = null;
	}
	
	/**
	 * A null source, or a source whose list is null, leaves m_bikes null.
	 */
	public BikeAction(BikeAction bikeAction) {
		if (bikeAction != null && bikeAction.m_bikes != null) {
			m_bikes = new Bikes(bikeAction.m_bikes);
		}
	}
	
	@Override
	public BikeAction copy() {
		return new BikeAction(this);
	}
	
	@Override
	public void gaTrackEventReceptionOrRefresh(GeoPoint gp) {
		// Before the first initWithJsonObject call m_bikes is null, which is logged as a
		// reception; any later call is logged as a refresh.
		if (m_bikes == null)
			Analytics.getInstance().trackEvent("Alert", "Reception", "Bike", gp, gp.getRadiusInMetter());
		else
			Analytics.getInstance().trackEvent("Alert", "Refresh Card", "Bike", gp, gp.getRadiusInMetter());
	}
	
	@Override
	public String getGALabel() {
		return "Bike";
	}
	
	@Override
	public void initWithJsonObject(Object jsonObject) {
		if (jsonObject != null) {
			try {
				JSONArray listBikes = (JSONArray)jsonObject;
				// The list object is reused and emptied, so a new answer replaces the old entries
				// instead of adding to them.
				if (m_bikes == null) {
					m_bikes = new Bikes();
				}
				else {
					m_bikes.clear();
				}
				for(int i = 0; i < listBikes.length(); i++) {
					JSONObject bike = listBikes.getJSONObject(i);
					Bike saveBIke = new Bike(bike);
					m_bikes.add(saveBIke);
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void launchNotification(Program program, Alert alert) {
		if (program.m_showNotification) {
			String str = "";
			// Each bike adds its name, then on the next line its availability, followed by the
			// formatted distance only when it is above zero. Entries are joined by one newline,
			// giving name1, dispo1 - km text, name2, dispo2 on four lines.
			if (m_bikes != null){
				for(int i = 0; i < m_bikes.size(); i++) {
					Bike bike = m_bikes.get(i);
					if (bike != null) {
						if (!str.equals("")) {
							str += "\n";
						}
						str += bike.m_name;
						str += "\n";
						String dispo = bike.getDispoString(AppContextHolder.getInstance().getContext());
						if (bike.m_distance > 0) {
							str = str + dispo + " - " + String.format(AppContextHolder.getInstance().getContext().getString(R.string.TextKm), NumberFormatHelper.getInstance().getNumberFormat().format(bike.m_distance));
						}
						else {
							str += dispo;
						}
					}
				}
			}

			// The id is the current time cut to an int, which keeps its low 32 bits, and it is
			// stored on the alert.
			alert.m_idNotification = (int)System.currentTimeMillis();
			Intent msgIntent = new Intent(AppContextHolder.getInstance().getContext(), SplashActivity.class);
			msgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			msgIntent.setAction("INTENT_ACTION_OPEN_NOTIFICATIONS_BIKE");
			NotificationHelper.getInstance().showNotification(alert.m_idNotification, program.m_name, 
															  AppContextHolder.getInstance().getContext().getResources().getString(R.string.TextNextSteps), R.drawable.picto_velo, -1,
															  AppContextHolder.getInstance().getContext().getResources().getColor(R.color.BobbyColorGreenVelo), 
															  program.m_name, str, System.currentTimeMillis(), null, msgIntent);
		}
	}


	@Override
	public void readWithTextToSpeech(Alert alert) {
		// Speaks only the first bike, and only while the alert is not yet marked as read.
		if (alert.m_readed == false && m_bikes != null && !m_bikes.isEmpty()) {
			Bike bike = m_bikes.get(0);
			String textToRead = String.format(AppContextHolder.getInstance().getContext().getResources().getString(R.string.TextTTSBike), bike.m_nbBikes, bike.m_name);
			SpeechUtils.getInstance().speak(alert, textToRead);
		}
	}

}
