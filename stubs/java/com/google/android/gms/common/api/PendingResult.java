// Plain stand-in for Google Play services' PendingResult, used because the real one needs Google Play services.
package com.google.android.gms.common.api;

/**
 * Holds a result that is already known; a callback gets it at once, on the calling thread.
 */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
