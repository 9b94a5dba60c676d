// Plain stand-in for Google Play services' ConnectionResult, used because the real one needs Google Play services.
package com.google.android.gms.common;

public class ConnectionResult {
}
