/*
 * Mirrors BusAction for metro stations: the same JSON shape is read into m_stations, and the same
 * notification text is built with the metro icon, colour and action. It also speaks the first
 * station's next departures. gaTrackEventReceptionOrRefresh reports a reception while m_stations
 * is still null and a refresh afterwards, so to be logged as a reception it has to be called
 * before initWithJsonObject fills the list.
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

public class MetroAction extends TaskAction {
	private static final long serialVersionUID = 1L;

	public Stations m_stations;

	public MetroAction() {
		m_stations = null;
	}

	/**
	 * Copying needs both the source and its station list to be non-null; otherwise m_stations
	 * stays null.
	 */
	public MetroAction(MetroAction metroAction) {
		if (metroAction != null && metroAction.m_stations != null) {
			m_stations = new Stations(metroAction.m_stations);
		}
	}

	@Override
	public MetroAction copy() {
		return new MetroAction(this);
	}

	@Override
	public void gaTrackEventReceptionOrRefresh(GeoPoint gp) {
		if (m_stations == null)
			Analytics.getInstance().trackEvent("Alert", "Reception", "Metro", gp, gp.getRadiusInMetter());
		else
			Analytics.getInstance().trackEvent("Alert", "Refresh Card", "Metro", gp, gp.getRadiusInMetter());
	}

	@Override
	public String getGALabel() {
		return "Metro";
	}

	@Override
	public void initWithJsonObject(Object jsonObject) {
		if (jsonObject != null) {
			try {
				// Every key of the object maps to an array of stations, and all of them go into
				// one flat list. A value that is not an array raises a ClassCastException, which
				// the catch prints while keeping the stations added so far; a non-object argument
				// fails here, before the old list is cleared.
				JSONObject listSchedules = (JSONObject) jsonObject;
				Iterator<?> keys;

				// The list is emptied rather than replaced, so a fresh answer never adds to old
				// stations.
				if (m_stations == null) {
					m_stations = new Stations();
				} else {
					m_stations.clear();
				}

				keys = listSchedules.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					JSONArray listStations = (JSONArray) listSchedules.get(key);
					if (listStations != null) {
						for (int j = 0; j < listStations.length(); j++) {
							JSONObject station = listStations.getJSONObject(j);
							if (station != null) {
								Station saveStation = new Station(station);
								m_stations.add(saveStation);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void launchNotification(Program program, Alert alert) {
		if (program.m_showNotification) {
			String str = "";
			// m_stations stays null when the answer could not be read; the text is then empty.
			for (int i = 0; m_stations != null && i < m_stations.size(); i++) {
				Station station = m_stations.get(i);
				Line line;
				if (station != null) {
					// Stations are separated by a single newline, and none is added before the
					// first station.
					if (!str.equals("")) {
						str += "\n";
					}
					str += station.m_name.toUpperCase() + " : ";
					// A distance of zero or below is shown as the no-distance text instead of a km
					// value.
					if (station.m_distance > 0)
						str += String.format(AppContextHolder.getInstance().getContext().getString(R.string.TextKm),
								NumberFormatHelper.getInstance().getNumberFormat().format(station.m_distance));
					else
						str += AppContextHolder.getInstance().getContext().getString(R.string.TextNoDistance);
					str += "\n";
					if (station.m_lines != null) {
						for (int j = 0; j < station.m_lines.size(); j++) {
							line = station.m_lines.get(j);
							if (line != null && line.m_directions != null) {
								for (int k = 0; k < line.m_directions.size(); k++) {
									Direction direction = line.m_directions
											.get(k);
									// Each direction adds two lines: the line name with an arrow
									// to the direction, then its schedules, for example 1 -->
									// direction followed by the times.
									str += line.m_name + " --> "
											+ direction.getDirectionString()
											+ "\n";
									str += direction.getSchedulesString();
									str += "\n";
								}
							}
						}
					}
				}
			}

			// Casting the millisecond clock to int keeps its low 32 bits, and the id is saved on
			// the alert.
			alert.m_idNotification = (int) System.currentTimeMillis();
			Intent msgIntent = new Intent(
					AppContextHolder.getInstance().getContext(),
					SplashActivity.class);
			msgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The action string sets a metro notification apart from the bus, bike and mail
			// notifications.
			msgIntent.setAction("INTENT_ACTION_OPEN_NOTIFICATIONS_METRO");
			NotificationHelper.getInstance().showNotification(
					alert.m_idNotification,
					program.m_name,
					AppContextHolder.getInstance().getContext().getResources()
							.getString(R.string.TextNextSteps),
					R.drawable.picto_metro,
					-1,
					AppContextHolder.getInstance().getContext().getResources()
							.getColor(R.color.BobbyColorPurpleMetro),
					program.m_name, str, System.currentTimeMillis(), null,
					msgIntent);
		}
	}

	@Override
	public void readWithTextToSpeech(Alert alert) {
		if (alert.m_readed == false) {
			try {
				Station station;
				Line line;
				Direction direction;
				Lines lines;
				Directions directions;
				Schedules schedules;
				Schedule schedule;
				long dif;
				ArrayList<String> listStr = new ArrayList<String>();
				String textToRead;
				// Only the first station is spoken. Each of its directions with a schedule yields
				// one sentence with the line name, station name, destination and minutes left.
				if (m_stations != null && !m_stations.isEmpty()) {
					station = m_stations.get(0);
					lines = station.m_lines;

					if (lines != null) {
						for (int j = 0; j < lines.size(); j++) {
							line = lines.get(j);
							directions = line.m_directions;
							if (directions != null) {
								for (int k = 0; k < directions.size(); k++) {
									direction = directions.get(k);
									schedules = direction.m_schedules;

									if (schedules != null
											&& !schedules.isEmpty()) {
										schedule = schedules.get(0);
										// Gives whole minutes until the first schedule, truncated
										// toward zero: 299000 ms left gives 299 s and then 4
										// minutes, not 5.
										dif = schedule.m_schedule.getTime()
												- System.currentTimeMillis();
										dif = dif / 1000;
										dif = dif / 60;
										textToRead = String
												.format(AppContextHolder
														.getInstance()
														.getContext()
														.getResources()
														.getString(
																R.string.TextTTSTransport),
														line.m_name,
														station.m_name,
														direction.m_toName, dif);
										listStr.add(textToRead);
									}
								}
							}
						}
					}

					// Speech starts only after every sentence is built, so an exception part-way
					// through, caught below, means nothing is spoken.
					for (int i = 0; i < listStr.size(); i++) {
						textToRead = listStr.get(i);
						SpeechUtils.getInstance().speak(alert, textToRead);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
