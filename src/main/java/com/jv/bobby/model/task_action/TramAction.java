/*
 * Holds tram stations, each with lines, directions and schedules, and presents them as analytics,
 * a notification and speech. initWithJsonObject fills m_stations from a JSON object in which each
 * key maps to an array of stations, and reuses the list on a refresh.
 * gaTrackEventReceptionOrRefresh tells a reception from a refresh by whether m_stations is still
 * null, so its result depends on whether it runs before or after the first fill. The notification
 * lists every station, line and direction; speech covers only the first station, with one sentence
 * per direction that has a schedule.
 */
package com.jv.bobby.model.task_action;

import android.content.Intent;

import com.jv.bobby.R;
import com.jv.bobby.activity.SplashActivity;
import com.jv.bobby.model.Alert;
import com.jv.bobby.model.GeoPoint;
import com.jv.bobby.model.Program;
import com.jv.bobby.model.task_action.data.Direction;
import com.jv.bobby.model.task_action.data.Directions;
import com.jv.bobby.model.task_action.data.Line;
import com.jv.bobby.model.task_action.data.Lines;
import com.jv.bobby.model.task_action.data.Schedule;
import com.jv.bobby.model.task_action.data.Schedules;
import com.jv.bobby.model.task_action.data.Station;
import com.jv.bobby.model.task_action.data.Stations;
import com.jv.bobby.utils.AppContextHolder;
import com.jv.bobby.utils.Analytics;
import com.jv.bobby.utils.NotificationHelper;
import com.jv.bobby.utils.NumberFormatHelper;
import com.jv.bobby.utils.SpeechUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class TramAction extends TaskAction {
	
	// ---------
	// CONSTANTS
	// ---------
	
	private static final long serialVersionUID = 1L;
	
	// -----------
	// MEMBERS VAR
	// -----------
	
	public Stations m_stations;
	
	// -----------
	// CONSTRUCTOR
	// -----------

	public TramAction() {
		super();
		m_stations = null;
	}
	
	/**
	 * Builds a new Stations from the source's list instead of sharing the reference; a null source
	 * or a null list leaves m_stations null.
	 */
	public TramAction(TramAction a_tramAction) {
		super();
		if (a_tramAction != null) {
			if (a_tramAction.m_stations != null) {
				m_stations = new Stations(a_tramAction.m_stations);
			}
		}
	}

	// -------------
	// OVERLOAD FUNC
	// -------------
	
	@Override
	public TramAction copy() {
		return new TramAction(this);
	}
	
	/**
	 * A null m_stations means no data has arrived yet and is reported as "Reception"; once filled,
	 * it is "Refresh Card".
	 */
	@Override
	public void gaTrackEventReceptionOrRefresh(GeoPoint a_geoPoint) {
		if (m_stations == null) {
			Analytics.getInstance().trackEvent("Alert", "Reception", "Tram", a_geoPoint, a_geoPoint.getRadiusInMetter());
		} else {
			Analytics.getInstance().trackEvent("Alert", "Refresh Card", "Tram", a_geoPoint, a_geoPoint.getRadiusInMetter());
		}
	}
	
	@Override
	public String getGALabel() {
		return "Tram";
	}

	/**
	 * The keys themselves are not kept: stations from all keys go into one flat list in
	 * key-iteration order. A value that is not an array makes the cast throw; the exception is
	 * caught and printed, and the stations added so far are kept.
	 */
	@Override
	public void initWithJsonObject(Object a_jsonObject) {
		if (a_jsonObject != null) {
			try {
				JSONObject jsonObject = (JSONObject)a_jsonObject;
				
				// Needed for refresh
				if (m_stations == null) {
					m_stations = new Stations();
				} else {
					m_stations.clear();
				}
				
				Iterator<?> stationsIterator = jsonObject.keys();
				while (stationsIterator.hasNext()) {
					String key = (String)stationsIterator.next();
					JSONArray jsonArray = (JSONArray)jsonObject.get(key);
					if (jsonArray != null) {
						for (int a = 0; a < jsonArray.length(); a++) {
							JSONObject stationJsonObject = jsonArray.getJSONObject(a);
							if (stationJsonObject != null) {
								Station station = new Station(stationJsonObject);
								m_stations.add(station);
							}
						}
					}
				}
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void launchNotification(Program a_program, Alert a_alert) {
		// When notifications are disabled, nothing is built or shown.
		if (a_program.m_showNotification == true) {
			String notificationExpand = "";
			for (int a = 0; m_stations != null && a < m_stations.size(); a++) {
				Station station = m_stations.get(a);
				if (station != null) {
					// Stations are separated by an extra newline. Example: station "Gare" gives
					// "GARE : <km text>\n", then for each line and direction "<line> -->
					// <direction>\n<schedules>\n".
					if (!notificationExpand.equals("")) notificationExpand += "\n";
					notificationExpand += station.m_name.toUpperCase() + " : ";
					String distanceString = "";
					// A zero or negative distance shows TextNoDistance instead of a km value.
					if (station.m_distance > 0) {
						distanceString = String.format(AppContextHolder.getInstance().getContext().getString(R.string.TextKm), NumberFormatHelper.getInstance().getNumberFormat().format(station.m_distance));
					} else {
						distanceString = AppContextHolder.getInstance().getContext().getString(R.string.TextNoDistance);
					}
					
					notificationExpand += (distanceString + "\n");
					if (station.m_lines != null) {
						for (int b = 0; b < station.m_lines.size(); b++) {
							Line line = station.m_lines.get(b);
							if (line != null) {
								if (line.m_directions != null) {
									for (int c = 0; c < line.m_directions.size(); c++) {
										Direction direction = line.m_directions.get(c);
										notificationExpand += line.m_name;
										notificationExpand += " --> ";
										notificationExpand += direction.getDirectionString();
										notificationExpand += "\n";
										notificationExpand += direction.getSchedulesString();
										notificationExpand += "\n";
									}
								}
							}
						}
					}
				}
			}
			
			a_alert.m_idNotification = (int)System.currentTimeMillis();

			Intent notificationIntent = new Intent(AppContextHolder.getInstance().getContext(), SplashActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.setAction("INTENT_ACTION_OPEN_NOTIFICATIONS_TRAM");
			
			// The collapsed text is TextNextSteps, and the expanded view uses the program name and
			// the built station text.
			NotificationHelper.getInstance().showNotification(a_alert.m_idNotification, 
					a_program.m_name, 
					AppContextHolder.getInstance().getContext().getResources().getString(R.string.TextNextSteps), 
					R.drawable.picto_tram, 
					-1,
					AppContextHolder.getInstance().getContext().getResources().getColor(R.color.BobbyColorBlueTramway),
					a_program.m_name, 
					notificationExpand, 
					System.currentTimeMillis(), 
					null,
					notificationIntent);
		}
	}
	
	@Override
	public void readWithTextToSpeech(Alert a_alert) {
		// Sentences are collected first and spoken afterwards, so an exception while building them
		// means none are spoken; it is caught and printed.
		if (a_alert.m_readed == false) {
			try {
				ArrayList<String> stationText = new ArrayList<String>();
				if ((m_stations != null) && (m_stations.isEmpty() == false)) {
					Station station = m_stations.get(0);
					Lines lines = station.m_lines;
					if (lines != null) {
						for (int a = 0 ; a < lines.size(); a++) {
							Line line = lines.get(a);
							Directions directions = line.m_directions;
							if (directions != null) {
								for (int b = 0 ; b < directions.size(); b++) {
									Direction direction = directions.get(b);
									Schedules schedules = direction.m_schedules;
									if (schedules != null) {
										if (schedules.isEmpty() == false) {
											// Only the first schedule of each direction is read.
											Schedule schedule = schedules.get(0);
											// Minutes until the next departure
											long value = (schedule.m_schedule.getTime() - System.currentTimeMillis())/1000/60;
											
											// The value is whole minutes: a departure 150 000 ms
											// ahead gives 150000/1000/60 = 2, with the half minute
											// dropped, and one 90 000 ms in the past gives -1.
											// Line, station, destination and minutes fill the TTS
											// string.
											stationText.add(String.format(AppContextHolder.getInstance().getContext().getResources().getString(R.string.TextTTSTransport),
													line.m_name,
													station.m_name,
													direction.m_toName,
													value
											));
										}
									}
								}
							}
						}
					}
					
					// Each sentence is passed to speak in turn with the same alert.
					for (int a = 0; a < stationText.size(); a++) {
						SpeechUtils.getInstance().speak(a_alert, stationText.get(a));
					}
				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
