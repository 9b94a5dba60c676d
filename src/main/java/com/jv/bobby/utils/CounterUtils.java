/*
 * Reads and writes the programs count kept in BobbyPreferences; setCounter stores one more than
 * its argument, so 4 stores 5.
 */
package com.jv.bobby.utils;

import com.jv.bobby.preferences.BobbyPreferences;

public class CounterUtils {

	public static int getCounter() {
		return BobbyPreferences.getInstance().getProgramsCount();
	}

	public static void setCounter(int counter) {
		BobbyPreferences.getInstance().setProgramsCount(counter + 1);
	}
}
