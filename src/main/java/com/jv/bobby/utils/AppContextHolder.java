package com.jv.bobby.utils;

import android.content.Context;

/**
 * Singleton holding the application context, for code that has no context of its own (actions
 * building notifications, speech and texts). init must run first.
 */
public class AppContextHolder {

	private static AppContextHolder instance;
	private Context context;

	public static AppContextHolder getInstance() {

		if (instance == null) {
			instance = new AppContextHolder();
		}

		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
