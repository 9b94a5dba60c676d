package com.jv.bobby.network;

import android.content.Context;

/**
 * A finished request: the context given to BobbyApi (the application) and the parsed JSON answer,
 * a JSONArray or a JSONObject.
 */
public class ServiceRequest {

    public Context context;
    public Object result;
}
