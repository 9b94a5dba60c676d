// Plain stand-in for Google Play services' ResultCallback, used because the real one needs Google Play services.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}
