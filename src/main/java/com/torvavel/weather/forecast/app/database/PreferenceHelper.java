/*
 * Static wrappers over the default shared preferences: typed getters and setters, objects kept as
 * Gson JSON strings, and time gates that let an ad show only after a set gap since the last
 * recorded showing. Every write uses apply, so it returns before the value reaches disk. A gate
 * reads a time that its matching save method records; checking a gate records nothing.
 */
package com.torvavel.weather.forecast.app.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.torvavel.weather.forecast.app.service.NotifyWeatherData;
import com.torvavel.weather.forecast.app.util.radar.RadarUtils;

import java.lang.reflect.Type;

/**
 * The user's settings and the app's small state, in the default shared preferences. Every member
 * is static; some callers reach them through an instance.
 */
public class PreferenceHelper {
    private static final Gson GSON = new Gson();
    /**
     * Two minutes, 120000 ms.
     */
    private static final long GIFT_AD_GAP_MS = 2 * 60 * 1000;
    /**
     * Ten minutes, 600000 ms.
     */
    private static final long OPEN_APP_AD_GAP_MS = 10 * 60 * 1000;

    public PreferenceHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        // Uses the application context, so no Activity is held, and every member reads and writes
        // the same preference file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getStringKey(String key, Context context) {
        return prefs(context).getString(key, null);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanSPR(String key, Context context) {
        // A missing key reads as false.
        return getBooleanSPR(key, context, false);
    }

    public static boolean getBooleanSPR(String key, Context context, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** The object stored as JSON under the key, or null when there is none or it doesn't parse. */
    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = prefs(context).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // Any parse failure is caught, so a corrupt value reads the same as a missing one.
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveObjectSPR(Object value, String key, Context context) {
        prefs(context).edit().putString(key, GSON.toJson(value)).apply();
    }

    /** Marks the weather under the key (the current place's) as changed, to be fetched anew. */
    public static void saveKeyWeatherDataCurAllChange(Context context, String key) {
        // Only ever sets true. LocationFragment, on loading a current place, reads
        // IS_NEED_UPDATE_CURRENT, resets it to false and fetches at once.
        saveBooleanSPR(key, true, context);
    }

    public static String getApiKeyFindLocation(Context context) {
        return prefs(context).getString("KEY_API_FIND_LOCATION", "");
    }

    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        prefs(context).edit().putString("KEY_API_FIND_LOCATION", apiKey).apply();
    }

    private static boolean isTimeGateOpen(Context context, String key, long gapMs) {
        // The stored time defaults to 0, so a gate never recorded is open. With a gap of 120000, a
        // gate recorded at T is closed at T + 90000 and opens at T + 120000, since the test is >=.
        // A recorded time later than the clock's now keeps it closed.
        return System.currentTimeMillis() - prefs(context).getLong(key, 0) >= gapMs;
    }

    /** The gift ad shows at most once in two minutes. */
    public static boolean canShowAdsGift(Context context) {
        return isTimeGateOpen(context, "KEY_TIME_SHOW_ADS_GIFT", GIFT_AD_GAP_MS);
    }

    public static void saveTimeShowAdsGift(Context context, long time) {
        // The time passed must be on the System.currentTimeMillis clock, since canShowAdsGift
        // subtracts it from that clock's reading.
        prefs(context).edit().putLong("KEY_TIME_SHOW_ADS_GIFT", time).apply();
    }

    /** The open-app ad shows at most once in ten minutes. */
    public static boolean canShowAdsOPA(Context context) {
        return isTimeGateOpen(context, "KEY_TIME_SHOW_ADS_OPA", OPEN_APP_AD_GAP_MS);
    }

    public static void saveTimeShowAdsOPA(Context context, long time) {
        // The same rule as saveTimeShowAdsGift, for the ten-minute gate.
        prefs(context).edit().putLong("KEY_TIME_SHOW_ADS_OPA", time).apply();
    }

    /** The radar layer chosen last; the default layer until one is chosen. */
    public static String getRadarType(Context context) {
        return prefs(context).getString("KEY_RADAR_TYPE", RadarUtils.defaultType);
    }

    public static void setRadarType(Context context, String type) {
        prefs(context).edit().putString("KEY_RADAR_TYPE", type).apply();
    }

    /** What the ongoing notification showed last, or null before it showed anything. */
    public static NotifyWeatherData getNotifyWeatherData(Context context) {
        // Read back as a NotifyWeatherData through getObjectSPR, so a value that doesn't parse
        // also gives null.
        return (NotifyWeatherData) getObjectSPR("KEY_NOTIFY_WEATHER_DATA", NotifyWeatherData.class, context);
    }

    public static void saveNotifyWeatherData(Context context, NotifyWeatherData data) {
        saveObjectSPR(data, "KEY_NOTIFY_WEATHER_DATA", context);
    }
}
