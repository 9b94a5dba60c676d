package com.jv.bobby.network;

/**
 * Answer of a BobbyApi request, delivered on the main thread.
 */
public interface ServiceCallback {

    public void success(ServiceRequest request);

    public void failure(ServiceRequest request, ServiceError error);
}
