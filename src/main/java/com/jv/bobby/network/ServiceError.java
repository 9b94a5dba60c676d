package com.jv.bobby.network;

/**
 * Why a request failed: the HTTP status of the backend's answer (404 when it has no data for the
 * area), -103 for an empty list, -101 when the backend could not be reached or read.
 */
public class ServiceError {

    public int code;

    public ServiceError(int code) {
        this.code = code;
    }
}
