/*
 * Typed request outcome: the response plus extra info on success, or a code plus message on error.
 */
package com.torvavel.weather.forecast.app.network;

public interface RequestCallback {
    void onSuccess(RequestType requestType, String response, String extraInfo);
    void onError(RequestType requestType, int errorCode, String errorMsg);
}
