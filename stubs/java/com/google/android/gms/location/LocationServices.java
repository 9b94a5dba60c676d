// Plain stand-in for Google Play services' LocationServices, used because the real one needs Google Play services.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final GeofencingApi GeofencingApi = new InMemoryGeofencingApi();

    private LocationServices() {
    }
}
