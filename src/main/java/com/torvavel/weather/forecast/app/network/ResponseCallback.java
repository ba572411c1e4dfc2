/*
 * Single-result callback: a success flag plus a response or error object.
 */
package com.torvavel.weather.forecast.app.network;

public interface ResponseCallback {
    void onResult(boolean success, Object object);
}
