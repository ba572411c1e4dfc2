/*
 * Static helpers for the weather-news feature, covering its settings and the screen receiver. The
 * enable flag and the shown-today date live in SharedPreference, while the turn-off description
 * counter lives in PreferenceHelper. The receiver is one static field, shared by ScreenService's
 * register and unregister calls. Enabling the feature posts an EventBus event and restarts
 * ScreenService; disabling it stops that service.
 */
package com.torvavel.weather.forecast.app.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.Event;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

public class WeatherNewsHelper {

    /**
     * Holds one receiver at a time. Registering again overwrites the field, so the previous
     * receiver must be unregistered first, as ScreenService does.
     */
    private static ScreenStateReceiver screenStateReceiver;

    public static void markShownToday(Context context) {
        // The key and the "dd/MM/yyyy" pattern must match the ones ScreenStateReceiver compares
        // with.
        SharedPreference.setString(context, "com.utilityFLAG_SHOW_WEATHER_NEWS", UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy"));
    }

    public static void incrementTurnOffCount(Context context) {
        // Counts the cards shown; the count starts at 0 when nothing is stored.
        PreferenceHelper.setInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", PreferenceHelper.getInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", 0) + 1);

    }

    public static boolean canShowTurnOffDescription(Context context) {
        int count = PreferenceHelper.getInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", 0);
        // True for counts 0 to 9, which covers the first ten cards.
        return count < 10;
    }

    public static void setWeatherNewsEnabled(Context context, boolean value) {
        SharedPreference.setBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", value);
        // The event is posted before ScreenService starts or stops.
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);

        if (value) {
            WeatherNewsHelper.startScreenService(context);


        } else {
            WeatherNewsHelper.stopScreenService(context);

        }
    }


    public static void registerScreenReceiver(Context context) {
        try {
            IntentFilter screenStateFilter = new IntentFilter();
            screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
            // Screen-off is also delivered, but ScreenStateReceiver acts only on screen-on.
            screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);

            screenStateReceiver = new ScreenStateReceiver();
            context.registerReceiver(screenStateReceiver, screenStateFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterScreenReceiver(Context context) {
        try {
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered. It is caught here, and the field keeps its old value.
            context.unregisterReceiver(screenStateReceiver);
            screenStateReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startScreenService(Context context) {
        // Stopping first makes onDestroy unregister the old receiver, so the new start registers
        // it again from scratch.
        WeatherNewsHelper.stopScreenService(context);
        context.startService(new Intent(context, ScreenService.class));
    }

    public static void stopScreenService(Context context) {
        context.stopService(new Intent(context, ScreenService.class));
    }

    public static boolean isFeatureAvailable(Context context) {
        // Defaults to false, so the feature stays off until setWeatherNewsEnabled(true) is called.
        return SharedPreference.getBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", false);
    }
}
