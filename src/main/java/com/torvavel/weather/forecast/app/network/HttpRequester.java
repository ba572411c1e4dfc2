/*
 * Wraps Volley GET requests in four variants that differ only in how the outcome reaches the
 * caller. Each variant builds a StringRequest that reads the body as UTF-8 and turns off Volley's
 * response cache. It then adds the request to the application's shared queue under the given tag.
 * When allowReceivedAfterTimeout is true, any queued request with the same tag is cancelled first,
 * so only the newest request for that tag reports back. The first three variants pass successful
 * bodies through WeatherUtils.decodeResponse and use a five-second timeout with no retries.
 * requestWithContext returns the raw body and keeps Volley's default retry policy.
 */
package com.torvavel.weather.forecast.app.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.torvavel.weather.forecast.app.BaseApplication;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.utility.DebugLog;

public class HttpRequester {

    /**
     * Reports through ResponseCallback. On success it passes true with the decoded body, or an
     * empty string when decoding yields null. On failure it passes false with the VolleyError
     * object itself, not its text.
     */
    public void request(String url, String requestTag, boolean allowReceivedAfterTimeout, final ResponseCallback callback) {
        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Decoding runs before logging, so the log shows the decoded text.
                        response = WeatherUtils.decodeResponse(response);

                        DebugLog.logd("response: " + response);
                        if (callback != null) {
                            callback.onResult(true, response == null ? "" : response);
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onResult(false, error);
                }
            }

        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The body bytes are read as UTF-8 whatever charset the response declares, and
                    // the cache entry is built from the response headers.
                    return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        // Sets a 5000 ms initial timeout, zero retries and a zero backoff multiplier, so a request
        // with no answer after five seconds fails once with a TimeoutError.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        // With Volley's cache off, every call goes to the network.
        strReq.setShouldCache(false);

        try {
            // With allowReceivedAfterTimeout true, an earlier request still queued under the same
            // tag is cancelled and its response is never delivered; with false, both requests may
            // report back.
            if (allowReceivedAfterTimeout) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);
            }
            // An exception from reaching the application or its queue is swallowed, and in that
            // case the callback is never called.
            BaseApplication.getInstance().addToRequestQueue(strReq, requestTag);
        } catch (Exception e) {

        }
    }

    /**
     * Works like request, but results go through RequestCallback tagged with requestType: an empty
     * extra-info string on success, a numeric code on error.
     */
    public void requestWithCallback(String url, String requestTag, boolean allowReceivedAfterTimeout, final RequestCallback callback, final RequestType requestType) {
        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        response = WeatherUtils.decodeResponse(response);

                        DebugLog.logd("response: " + response);
                        if (callback != null) {
                            callback.onSuccess(requestType, response, "");
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                if (callback != null) {
                    // The checks run from most to least specific. In Volley, NoConnectionError is
                    // a subclass of NetworkError, so it must be tested first to yield 201 rather
                    // than 102. The codes are: timeout 408, no connection 201, auth failure 401,
                    // server error 100, other network error 102, parse error 103, anything else
                    // -101. The message is always "Network Error".
                    if (error instanceof TimeoutError) {
                        callback.onError(requestType, 408, "Network Error");
                    } else if (error instanceof NoConnectionError) {
                        callback.onError(requestType, 201, "Network Error");
                    } else if (error instanceof AuthFailureError) {
                        callback.onError(requestType, 401, "Network Error");
                    } else if (error instanceof ServerError) {
                        callback.onError(requestType, 100, "Network Error");
                    } else if (error instanceof NetworkError) {
                        callback.onError(requestType, 102, "Network Error");
                    } else if (error instanceof ParseError) {
                        callback.onError(requestType, 103, "Network Error");
                    } else {
                        callback.onError(requestType, -101, "Network Error");
                    }
                }
            }

        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        strReq.setShouldCache(false);

        try {
            if (allowReceivedAfterTimeout) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);
            }
            BaseApplication.getInstance().addToRequestQueue(strReq, requestTag);
        } catch (Exception e) {

        }
    }

    /**
     * Identical to requestWithCallback except that extraTag is handed back on success, so one
     * callback can match a response to the call that made it.
     */
    public void requestWithCallbackAndTag(String url, String requestTag, boolean allowReceivedAfterTimeout, final RequestCallback callback, final RequestType requestType, final String extraTag) {
        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        response = WeatherUtils.decodeResponse(response);

                        DebugLog.logd("response: " + response);
                        if (callback != null) {
                            callback.onSuccess(requestType, response, extraTag);
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors map to the same codes as in requestWithCallback, and extraTag is not
                // passed on the error path.
                Log.e("VolleyError", error.toString());
                if (callback != null) {
                    if (error instanceof TimeoutError) {
                        callback.onError(requestType, 408, "Network Error");
                    } else if (error instanceof NoConnectionError) {
                        callback.onError(requestType, 201, "Network Error");
                    } else if (error instanceof AuthFailureError) {
                        callback.onError(requestType, 401, "Network Error");
                    } else if (error instanceof ServerError) {
                        callback.onError(requestType, 100, "Network Error");
                    } else if (error instanceof NetworkError) {
                        callback.onError(requestType, 102, "Network Error");
                    } else if (error instanceof ParseError) {
                        callback.onError(requestType, 103, "Network Error");
                    } else {
                        callback.onError(requestType, -101, "Network Error");
                    }
                }
            }

        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        strReq.setShouldCache(false);

        try {
            if (allowReceivedAfterTimeout) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);
            }
            BaseApplication.getInstance().addToRequestQueue(strReq, requestTag);
        } catch (Exception e) {

        }
    }

    /**
     * Unlike the other variants, this one passes the body back undecoded. A missing or empty body
     * counts as failure with the message "Server error", and errors arrive as the VolleyError's
     * string form.
     */
    public void requestWithContext(Context context, String url, String requestTag, boolean allowReceivedAfterTimeout, final ResponseCallback callback) {
        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response == null || response.isEmpty()) {
                            if (callback != null) {
                                callback.onResult(false, "Server error");
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.onResult(true, response);
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onResult(false, String.valueOf(error));
                }
            }

        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        // No retry policy is set here, so Volley's default timeout and retry settings apply.
        strReq.setShouldCache(false);

        try {
            if (allowReceivedAfterTimeout) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);
            }
            BaseApplication.getInstance().addToRequestQueue(strReq, requestTag);
        } catch (Exception e) {

        }
    }
}
