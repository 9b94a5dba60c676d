/*
 * Called when a GeofenceManager add or remove attempt ends, whatever its outcome.
 */
package com.jv.bobby.utils;

public interface GeofenceCallback {
    public void onComplete();
}
