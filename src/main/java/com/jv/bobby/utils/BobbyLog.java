/*
 * Logs under the tag "Bobby" only when Flags.debug is set; otherwise every call is silent. log
 * maps a Log level constant to the matching Log method, and any unknown level is written at debug.
 */
package com.jv.bobby.utils;

import android.util.Log;

import com.jv.bobby.configuration.Flags;

public class BobbyLog {
    private static final String TAG = "Bobby";

    public static void debug(String msg) {
        log(msg, Log.DEBUG);
    }

    public static void log(String msg, int level) {
        if (Flags.debug) {
            if (level == Log.DEBUG) {
                Log.d(TAG, msg);
            } else if (level == Log.INFO) {
                Log.i(TAG, msg);
            } else if (level == Log.VERBOSE) {
                Log.v(TAG, msg);
            } else if (level == Log.WARN) {
                Log.w(TAG, msg);
            } else if (level == Log.ERROR) {
                Log.e(TAG, msg);
            } else {
                Log.d(TAG, msg);
            }
        }
    }
}
