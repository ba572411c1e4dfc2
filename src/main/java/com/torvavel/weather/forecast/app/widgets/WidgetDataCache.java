package com.torvavel.weather.forecast.app.widgets;

import android.content.Context;

/** What the home-screen widgets keep between redraws. */
public class WidgetDataCache {
    private static Context appContext;

    /** Keeps the application's context for the widgets' later reads. */
    public static void prepare(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void start(Context context) {
    }
}
