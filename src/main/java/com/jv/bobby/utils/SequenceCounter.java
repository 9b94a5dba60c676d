/*
 * Reads the alerts count from preferences and sets it one past a given value: advanceTo(5) stores
 * 6.
 */
package com.jv.bobby.utils;

import com.jv.bobby.preferences.BobbyPreferences;

public class SequenceCounter {

    public static int current() {
        return BobbyPreferences.getInstance().getAlertsCount();
    }

    public static void advanceTo(int count) {
        BobbyPreferences.getInstance().setAlertsCount(count + 1);
    }
}
