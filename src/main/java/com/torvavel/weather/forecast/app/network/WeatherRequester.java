/*
 * Fetches forecast data through HttpRequester and reports to one RequestCallback tagged by request
 * type. getWeatherData and getHourlyWeatherData skip the network when the caller's last update is
 * recent, and otherwise call requestWeather. requestHourlyWeather fetches a forecast for a given
 * time under its own flag, tag, handler and timeout. The requesting flags link responses to the
 * ten-second timeout runnables: a response clears its flag so a later timeout does nothing, while
 * a timeout clears it and cancels the queued request.
 */
package com.torvavel.weather.forecast.app.network;

import android.os.Handler;
import android.util.Log;

import com.torvavel.weather.forecast.app.BaseApplication;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.utility.DebugLog;

public class WeatherRequester {
    private RequestType requestType = RequestType.WEATHER_REQUEST;
    private RequestType hourlyRequestType = RequestType.WEATHER_REQUEST_HOURLY;
    private RequestCallback callback;
    private Handler timeoutHandler;
    private Handler hourlyTimeoutHandler;
    private boolean requesting = false;
    private boolean requestingHourly = false;

    /**
     * Handed back with weather results and with non-hourly errors, so it must be set before a
     * request starts.
     */
    private String extraInfo = "";

    public WeatherRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public WeatherRequester(RequestType requestType, RequestCallback callback) {
        this.callback = callback;
        this.requestType = requestType;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }

    public void getWeatherData(double latitude, double longitude, long lastUpdated) {
        DebugLog.loge("getWeatherData");
        // A lastUpdated of 0 or less always requests. Example: an update 10 minutes ago gives
        // 600000 ms, which is under the 900000 ms limit, so error -101 is reported with extraInfo
        // and nothing is sent.
        if (lastUpdated > 0 && (System.currentTimeMillis() - lastUpdated) < (15 * 60 * 1000)) {
            Log.d(getClass().getSimpleName(), "\nRETURN WHEN request lower 15 minutes:: \n" +
                    "Current Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") +
                    "\nUpdated Time: " + WeatherUtils.formatTime(lastUpdated, "HH:mm:ss"));
            if (callback != null) {
                callback.onError(requestType, -101, extraInfo);
            }
            return;
        }

        requestWeather(latitude, longitude);
    }

    public void getHourlyWeatherData(double latitude, double longitude, long lastUpdated) {
        // The same check uses a 1800000 ms window: an update 20 minutes ago is skipped, while one
        // 31 minutes ago goes to requestWeather.
        if (lastUpdated > 0 && (System.currentTimeMillis() - lastUpdated) < (30 * 60 * 1000)) {
            Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes:: \n" +
                    "Current Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") +
                    "\nUpdated Time: " + WeatherUtils.formatTime(lastUpdated, "HH:mm:ss"));
            if (callback != null) {
                callback.onError(requestType, -101, extraInfo);
            }
            return;
        }

        requestWeather(latitude, longitude);
    }

    private void requestWeather(double latitude, double longitude) {
        // The call is refused while an hourly request is pending, and the error is reported at
        // once with the current extraInfo.
        if (requestingHourly) {
            if (callback != null) {
                callback.onError(requestType, -101, extraInfo);
            }
            return;
        }
        requesting = true;
        // Captured now so that a later setExtraInfo does not change what this response reports;
        // the timeout path reads the field when it fires instead.
        final String requestExtraInfo = extraInfo;
        String url = UrlBuilder.buildForecastUrl(latitude, longitude);
        // The tag is the prefix plus the type name, e.g. GET_WEATHER_DATAWEATHER_REQUEST.
        // Instances with different types never cancel each other, but a new request of the same
        // type cancels the older queued one.
        new HttpRequester().request(url, "GET_WEATHER_DATA" + requestType.toString(), true, new ResponseCallback() {
            @Override
            public void onResult(boolean success, Object object) {
                requesting = false;
                if (success) {
                    String resp = String.valueOf(object);
                    // A body is accepted only if it mentions both "timezone" and "hourly";
                    // anything else, including a failed call, becomes error -101.
                    if (resp != null && !resp.isEmpty() && resp.contains("timezone") && resp.contains("hourly")) {
                        if (callback != null) {
                            callback.onSuccess(requestType, resp, requestExtraInfo);
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.onError(requestType, -101, requestExtraInfo);
                }
            }
        });

        // The handler is created lazily on the thread of the first request, which needs a Looper.
        // The runnable is removed before reposting, so only the latest request's timeout is
        // pending.
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        timeoutHandler.removeCallbacks(timeoutRunnable);
        timeoutHandler.postDelayed(timeoutRunnable, 10000);
    }

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (requesting) {
                DebugLog.loge("Cancel get weather data");
                BaseApplication.getInstance().getRequestQueue().cancelAll(request -> ("GET_WEATHER_DATA" + requestType.toString()).equals(request.getTag()));
                requesting = false;
                if (callback != null) {
                    callback.onError(requestType, -101, extraInfo);
                }
            }
        }
    };

    Runnable hourlyTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (requestingHourly) {
                DebugLog.loge("Cancel get weather data hourly");
                BaseApplication.getInstance().getRequestQueue().cancelAll(request -> ("GET_WEATHER_DATA" + hourlyRequestType.toString()).equals(request.getTag()));
                requestingHourly = false;
                if (callback != null) {
                    callback.onError(hourlyRequestType, -101, "");
                }
            }
        }
    };

    public void requestHourlyWeather(double latitude, double longitude, long time) {
        // Only one hourly request may be pending; a second call fails at once with error -101 and
        // empty extra info.
        if (requestingHourly) {
            if (callback != null) {
                callback.onError(hourlyRequestType, -101, "");
            }
            return;
        }
        requestingHourly = true;
        String url = UrlBuilder.buildHourlyForecastUrl(latitude, longitude, time);
        new HttpRequester().request(url, "GET_WEATHER_DATA" + hourlyRequestType.toString(), true, new ResponseCallback() {
            @Override
            public void onResult(boolean success, Object object) {
                requestingHourly = false;
                if (success) {
                    String resp = String.valueOf(object);
                    if (resp != null && !resp.isEmpty() && resp.contains("timezone") && resp.contains("hourly")) {
                        if (callback != null) {
                            // The requested time comes back as the extra info, letting the caller
                            // match the result to its time.
                            callback.onSuccess(hourlyRequestType, resp, String.valueOf(time));
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.onError(hourlyRequestType, -101, "");
                }
            }
        });

        if (hourlyTimeoutHandler == null) {
            hourlyTimeoutHandler = new Handler();
        }
        hourlyTimeoutHandler.removeCallbacks(hourlyTimeoutRunnable);
        hourlyTimeoutHandler.postDelayed(hourlyTimeoutRunnable, 10000);
    }
}
