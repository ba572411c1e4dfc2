/*
 * Looks up the current location through a web lookup service in two stages. detectLocation uses
 * the lookup key stored in preferences. If none is stored and none has been fetched yet,
 * requestApiKey fetches one, saves it when it differs, and calls detectLocation again. Each stage
 * arms a ten-second timeout on a Handler, and every response removes both pending timeouts, so
 * whichever of the response or the timeout comes first is the one that reports.
 */
package com.torvavel.weather.forecast.app.network;

import android.content.Context;
import android.os.Handler;

import com.torvavel.weather.forecast.app.BaseApplication;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.utility.DebugLog;

public class LocationDetector {
    /**
     * Both stages share this limit: after 10000 ms a pending request is cancelled and reported as
     * failed.
     */
    private static int timeoutMs = 10000;
    private boolean keyRequested = false;
    private RequestType requestType = RequestType.CURRENT_LOCATION_IP;
    private RequestCallback callback;
    private Handler timeoutHandler;
    /**
     * The idle flags are cleared when a stage starts and set again by its response or timeout;
     * each timeout runnable acts only while its flag is still cleared.
     */
    private volatile boolean locating = false;
    private volatile boolean apiKeyIdle = true;
    private volatile boolean networkIdle = true;

    public LocationDetector(RequestCallback callback) {
        this.callback = callback;
        // The no-argument Handler binds to the constructing thread's Looper, so timeouts run on
        // that thread and the detector must be created on a thread that has a Looper.
        timeoutHandler = new Handler();
    }

    public boolean isLocating() {
        return locating;
    }

    public void detectLocation(Context context) {
        if (context == null) {
            return;
        }

        String apiKey = PreferenceHelper.getApiKeyFindLocation(context);
        // keyRequested allows one key fetch at a time. Once it is set, detection goes ahead with
        // whatever key is stored, and the flag is reset only when the key fetch fails or times
        // out.
        if (apiKey.isEmpty() && !keyRequested) {
            requestApiKey(context);
            return;
        }

        DebugLog.loge("getAddressFromNetwork");
        networkIdle = false;
        locating = true;
        String url = UrlBuilder.buildIpFindUrl(apiKey);
        new HttpRequester().requestWithContext(context, url, "GET_ADDRESS_FROM_NETWORK", true, new ResponseCallback() {
            @Override
            public void onResult(boolean success, Object object) {
                locating = false;
                networkIdle = true;
                timeoutHandler.removeCallbacks(networkTimeoutRunnable);
                timeoutHandler.removeCallbacks(apiKeyTimeoutRunnable);
                // A response counts as a location only if it contains "country_code"; anything
                // else, including the request's own failure text, is reported as error -101.
                if (success && String.valueOf(object).contains("country_code")) {
                    callback.onSuccess(requestType, String.valueOf(object), "");
                } else {
                    if (callback != null) {
                        callback.onError(requestType, -101, "Detect current location failed.");
                    }
                }
            }
        });

        try {
            // Both runnables are removed before the network timeout is posted, so a pending key
            // timeout cannot fire during this stage.
            timeoutHandler.removeCallbacks(networkTimeoutRunnable);
            timeoutHandler.removeCallbacks(apiKeyTimeoutRunnable);
            timeoutHandler.postDelayed(networkTimeoutRunnable, timeoutMs);
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the location API key, stores it if it changed and then retries the detection.
     */
    private void requestApiKey(final Context context) {
        keyRequested = true;
        apiKeyIdle = false;
        locating = true;
        String url = UrlBuilder.buildDefaultIpFindUrl();
        new HttpRequester().request(url, "REQUEST_TAG_GET_KEY", true, new ResponseCallback() {
            @Override
            public void onResult(boolean success, Object object) {
                apiKeyIdle = true;
                timeoutHandler.removeCallbacks(networkTimeoutRunnable);
                timeoutHandler.removeCallbacks(apiKeyTimeoutRunnable);
                if (success) {
                    String receivedKey = String.valueOf(object);
                    DebugLog.loge("apiKey received");
                    // A reply that is empty, or that looks like Volley error text or an exception
                    // message, is rejected as a key.
                    if (!receivedKey.isEmpty() && !receivedKey.contains("com.android.volley") && !receivedKey.contains("Exception")) {
                        String savedKey = PreferenceHelper.getApiKeyFindLocation(context);
                        // The preference is written only when the value changed; the retry that
                        // follows reads the key back from preferences.
                        if (!receivedKey.equals(savedKey)) {
                            PreferenceHelper.saveApiKeyFindLocation(context, receivedKey);
                        }
                        detectLocation(context);
                    } else {
                        keyRequested = false;
                        if (callback != null) {
                            locating = false;
                            callback.onError(requestType, -101, "Detect current location failed.");
                        }
                    }
                } else {
                    keyRequested = false;
                    locating = false;
                    if (callback != null) {
                        callback.onError(requestType, -101, "Detect current location failed.");
                    }
                }
            }

        });

        try {
            timeoutHandler.removeCallbacks(networkTimeoutRunnable);
            timeoutHandler.removeCallbacks(apiKeyTimeoutRunnable);
            timeoutHandler.postDelayed(apiKeyTimeoutRunnable, timeoutMs);
        } catch (Exception e) {
        }
    }

    Runnable networkTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only if no response arrived first: it cancels the queued lookup by tag and
            // reports the failure itself.
            if (!networkIdle) {
                DebugLog.loge("Cancel get location from network");
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                networkIdle = true;
                locating = false;
                if (callback != null) {
                    callback.onError(requestType, -101, "Detect current location failed.");
                }
            }
        }
    };

    Runnable apiKeyTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!apiKeyIdle) {
                DebugLog.loge("Cancel get API key");
                // Resetting keyRequested lets a later detectLocation fetch a key again.
                BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                apiKeyIdle = true;
                keyRequested = false;
                locating = false;
                if (callback != null) {
                    callback.onError(requestType, -101, "Detect current location failed.");
                }
            }
        }
    };

}
