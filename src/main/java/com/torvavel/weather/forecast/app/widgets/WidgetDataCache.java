/*
 * Holds widget state at two lifetimes. Each widget's place index and key, and the large-layout
 * flag, live in a private preferences file and survive restarts. The request, page-turn and
 * refreshing sets live in static concurrent collections that last only as long as the process.
 * Preference keys are a fixed prefix followed by the widget id, so each widget has its own
 * entries. prepare empties the in-memory fetch state at process start, and start redraws the
 * widgets from what is kept.
 */
package com.torvavel.weather.forecast.app.widgets;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvavel.weather.forecast.app.util.WeatherUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the home-screen widgets keep between redraws: each widget's place (its index in the place
 * list and its "lat,lng" key, in preferences), the widgets whose refresh runs, the lists to turn
 * to their next page, and the places whose weather was asked for and has not come.
 */
public class WidgetDataCache {
    /** Places ("lat,lng") whose weather was asked for and has not come; none is asked again. */
    public static final Set<String> requestedLocationKeys = ConcurrentHashMap.newKeySet();
    /** Widgets whose hourly list turns to its next page at its next load. */
    public static final Set<String> hourlyNextWidgetIds = ConcurrentHashMap.newKeySet();
    /** Widgets whose daily list turns to its next page at its next load. */
    public static final Set<String> dailyNextWidgetIds = ConcurrentHashMap.newKeySet();
    /**
     * Maps a widget id to the key of the place it is fetching. A widget counts as refreshing while
     * it has an entry.
     */
    private static final Map<Integer, String> refreshing = new ConcurrentHashMap<>();

    private static SharedPreferences prefs(Context context) {
        // Every method reads and writes this one file, named widget_data.
        return context.getApplicationContext().getSharedPreferences("widget_data", Context.MODE_PRIVATE);
    }

    /** Nothing is being fetched when the process starts: no widget keeps a spinner from before. */
    public static void prepare(Context context) {
        refreshing.clear();
        // The page-turn sets are left as they are.
        requestedLocationKeys.clear();
    }

    /** Draws the widgets anew with what is kept. */
    public static void start(Context context) {
        WeatherUtils.updateWidgets(context);
    }

    public static int getAddressIndex(Context context, int widgetId) {
        // A widget with nothing saved reads as index 0, the first place.
        return prefs(context).getInt("index_" + widgetId, 0);
    }

    public static String getAddressId(Context context, int widgetId) {
        return prefs(context).getString("address_" + widgetId, "");
    }

    static void saveAddress(Context context, int widgetId, int index, String addressId) {
        // Index and key are written in one edit, so they change together. apply updates memory at
        // once and writes to disk in the background.
        prefs(context).edit().putInt("index_" + widgetId, index).putString("address_" + widgetId, addressId).apply();
    }

    /** The widgets are resized to their large layout. */
    public static void setLargeLayout(Context context, boolean large) {
        prefs(context).edit().putBoolean("large_layout", large).apply();
    }

    public static boolean isS8Device(Context context) {
        // Reads the same flag that setLargeLayout writes; it is false until set.
        return prefs(context).getBoolean("large_layout", false);
    }

    public static void markRefreshing(int widgetId, String addressId) {
        // A later mark for the same widget replaces the place it was fetching.
        refreshing.put(widgetId, addressId);
    }

    public static boolean isRefreshing(int widgetId) {
        return refreshing.containsKey(widgetId);
    }

    /** The place's fetch ended: its widgets' spinners go. */
    public static void notifyUpdated(String addressId) {
        // Removes every widget fetching this place, so widgets sharing a place stop refreshing
        // together. Example: widgets 4 and 7 on the same key are both cleared by one call.
        refreshing.values().removeIf(addressId::equals);
    }
}
