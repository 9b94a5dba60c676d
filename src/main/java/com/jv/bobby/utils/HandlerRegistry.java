package com.jv.bobby.utils;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Singleton keeping the app-wide handlers that are registered with it.
 */
public class HandlerRegistry {

	private static HandlerRegistry instance;
	private ArrayList<Handler> handlers = new ArrayList<Handler>();

	public static HandlerRegistry getInstance() {

		if (instance == null) {
			instance = new HandlerRegistry();
		}

		return instance;
	}

	public void register(Handler handler) {
		handlers.add(handler);
	}
}
