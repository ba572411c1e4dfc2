/*
 * A RequestCallback that keeps the type, body, extra info or error code of the last answer, for
 * tests to assert on once done turns true.
 */
package com.torvavel.weather.forecast.app.network;

/** Keeps what a request answered. */
public class RecordingCallback implements RequestCallback {
    public RequestType type;
    public String response;
    public String extra;
    public int errorCode;
    /**
     * Set last in both methods, so a poller that sees done finds the fields filled. The path not
     * taken leaves its fields at their defaults: a null response or an errorCode of 0.
     */
    public boolean done;

    @Override
    public void onSuccess(RequestType requestType, String response, String extraInfo) {
        this.type = requestType;
        this.response = response;
        this.extra = extraInfo;
        done = true;
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorMsg) {
        this.type = requestType;
        this.errorCode = errorCode;
        done = true;
    }
}
