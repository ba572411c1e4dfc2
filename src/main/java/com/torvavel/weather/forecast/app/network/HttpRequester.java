package com.torvavel.weather.forecast.app.network;

import android.content.Context;
import android.util.Log;

import com.a.a.a.l;
import com.a.a.j;
import com.a.a.k;
import com.a.a.m;
import com.a.a.p;
import com.a.a.s;
import com.a.a.t;
import com.a.a.u;
import com.torvavel.weather.forecast.app.BaseApplication;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.utility.DebugLog;

public class HttpRequester {

    public void request(String url, String requestTag, boolean allowReceivedAfterTimeout, final ResponseCallback callback) {
        l strReq = new l(0, url,
                new p.b_2<String>() {

                    @Override
                    public void a(String response) {
                        response = WeatherUtils.decodeResponse(response);

                        DebugLog.logd("response: " + response);
                        if (callback != null) {
                            callback.onResult(true, response == null ? "" : response);
                        }
                    }

                }, new p.a_2() {

            @Override
            public void a(u error) {
                if (callback != null) {
                    callback.onResult(true, error);
                }
            }

        }) {

            @Override
            protected p<String> a(k response) {
                try {
                    return p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        strReq.a(new com.a.a.e(5000, 0, 0.0F));
        strReq.a(false);

        try {
            if (allowReceivedAfterTimeout) {
                BaseApplication.getInstance().getRequestQueue().a(requestTag);
            }
            BaseApplication.getInstance().addToRequestQueue(strReq, requestTag);
        } catch (Exception e) {

        }
    }

    public void requestWithCallback(String url, String requestTag, boolean allowReceivedAfterTimeout, final RequestCallback callback, final RequestType requestType) {
        l strReq = new l(0, url,
                new p.b_2<String>() {

                    @Override
                    public void a(String response) {
                        response = WeatherUtils.decodeResponse(response);

                        DebugLog.logd("response: " + response);
                        if (callback != null) {
                            callback.onSuccess(requestType, response, "");
                        }
                    }

                }, new p.a_2() {

            @Override
            public void a(u error) {
                Log.e("VolleyError", error.toString());
                if (callback != null) {
                    if (error instanceof t) {
                        callback.onError(requestType, 408, "Network Error");
                    } else if (error instanceof com.a.a.l) {
                        callback.onError(requestType, 201, "Network Error");
                    } else if (error instanceof com.a.a.a_2) {
                        callback.onError(requestType, 401, "Network Error");
                    } else if (error instanceof s) {
                        callback.onError(requestType, 100, "Network Error");
                    } else if (error instanceof j) {
                        callback.onError(requestType, 102, "Network Error");
                    } else if (error instanceof m) {
                        callback.onError(requestType, 103, "Network Error");
                    }
                }
            }

        }) {

            @Override
            protected p<String> a(k response) {
                try {
                    return p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        strReq.a(new com.a.a.e(5000, 0, 0.0F));
        strReq.a(false);

        try {
            if (allowReceivedAfterTimeout) {
                BaseApplication.getInstance().getRequestQueue().a(requestTag);
            }
            BaseApplication.getInstance().addToRequestQueue(strReq, requestTag);
        } catch (Exception e) {

        }
    }

    public void requestWithCallbackAndTag(String url, String requestTag, boolean allowReceivedAfterTimeout, final RequestCallback callback, final RequestType requestType, final String extraTag) {
        l strReq = new l(0, url,
                new p.b_2<String>() {

                    @Override
                    public void a(String response) {
                        response = WeatherUtils.decodeResponse(response);

                        DebugLog.logd("response: " + response);
                        if (callback != null) {
                            callback.onSuccess(requestType, response, extraTag);
                        }
                    }

                }, new p.a_2() {

            @Override
            public void a(u error) {
                Log.e("VolleyError", error.toString());
                if (callback != null) {
                    if (error instanceof t) {
                        callback.onError(requestType, 408, "Network Error");
                    } else if (error instanceof com.a.a.l) {
                        callback.onError(requestType, 201, "Network Error");
                    } else if (error instanceof com.a.a.a_2) {
                        callback.onError(requestType, 401, "Network Error");
                    } else if (error instanceof s) {
                        callback.onError(requestType, 100, "Network Error");
                    } else if (error instanceof j) {
                        callback.onError(requestType, 102, "Network Error");
                    } else if (error instanceof m) {
                        callback.onError(requestType, 103, "Network Error");
                    }
                }
            }

        }) {

            @Override
            protected p<String> a(k response) {
                try {
                    return p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        strReq.a(new com.a.a.e(5000, 0, 0.0F));
        strReq.a(false);

        try {
            if (allowReceivedAfterTimeout) {
                BaseApplication.getInstance().getRequestQueue().a(requestTag);
            }
            BaseApplication.getInstance().addToRequestQueue(strReq, requestTag);
        } catch (Exception e) {

        }
    }

    public void requestWithContext(Context context, String url, String requestTag, boolean allowReceivedAfterTimeout, final ResponseCallback callback) {
        l strReq = new l(0, url,
                new p.b_2<String>() {

                    @Override
                    public void a(String response) {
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

                }, new p.a_2() {

            @Override
            public void a(u error) {
                if (callback != null) {
                    callback.onResult(false, String.valueOf(error));
                }
            }

        }) {

            @Override
            protected p<String> a(k response) {
                try {
                    return p.a(new String(response.b, "UTF-8"), com.a.a.a.g.a(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        strReq.a(false);

        try {
            if (allowReceivedAfterTimeout) {
                BaseApplication.getInstance().getRequestQueue().a(requestTag);
            }
            BaseApplication.getInstance().addToRequestQueue(strReq, requestTag);
        } catch (Exception e) {

        }
    }
}
