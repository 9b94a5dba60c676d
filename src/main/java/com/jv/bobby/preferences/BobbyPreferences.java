package com.jv.bobby.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton over the app's SharedPreferences: the settings switches, the place limits of each
 * request and the alert and program id counters. init must run before any getter or setter.
 */
public class BobbyPreferences {

	private static BobbyPreferences instance;
	private SharedPreferences preferences;

	public static BobbyPreferences getInstance() {

		if (instance == null) {
			instance = new BobbyPreferences();
		}

		return instance;
	}

	public void init(Context context) {
		preferences = context.getSharedPreferences("bobby_preferences", Context.MODE_PRIVATE);
	}

	private int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	private void setInt(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	// Switches, both on at first

	public boolean isVocalSynthesisEnabled() {
		return preferences.getBoolean("vocal_synthesis", true);
	}

	public void setVocalSynthesisEnabled(boolean enabled) {
		preferences.edit().putBoolean("vocal_synthesis", enabled).apply();
	}

	public boolean isNotificationsEnabled() {
		return preferences.getBoolean("notifications", true);
	}

	public void setNotificationsEnabled(boolean enabled) {
		preferences.edit().putBoolean("notifications", enabled).apply();
	}

	// Limits: how many places a request returns, 3 at first

	public int getBusLimit() {
		return getInt("limit_bus", 3);
	}

	public void setBusLimit(int limit) {
		setInt("limit_bus", limit);
	}

	public int getTramLimit() {
		return getInt("limit_tram", 3);
	}

	public void setTramLimit(int limit) {
		setInt("limit_tram", limit);
	}

	public int getMetroLimit() {
		return getInt("limit_metro", 3);
	}

	public void setMetroLimit(int limit) {
		setInt("limit_metro", limit);
	}

	public int getBikeLimit() {
		return getInt("limit_bike", 3);
	}

	public void setBikeLimit(int limit) {
		setInt("limit_bike", limit);
	}

	public int getParkingLimit() {
		return getInt("limit_parking", 3);
	}

	public void setParkingLimit(int limit) {
		setInt("limit_parking", limit);
	}

	// Id counters of SequenceCounter and CounterUtils, 0 and 1 at first (the seeded programs'
	// zones are named after ids 1 to 8)

	public int getAlertsCount() {
		return getInt("count_alerts", 0);
	}

	public void setAlertsCount(int count) {
		setInt("count_alerts", count);
	}

	public int getProgramsCount() {
		return getInt("count_programs", 1);
	}

	public void setProgramsCount(int count) {
		setInt("count_programs", count);
	}
}
