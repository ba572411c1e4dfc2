package com.torvavel.weather.forecast.app.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvavel.weather.forecast.app.BaseApplication;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

/**
 * WeatherNewsHelper.registerScreenReceiver registers this at runtime for screen on and off
 * broadcasts.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The card shows once a day, when the screen comes on with the option on and the app not in
        // front. GetDataService ends at once when no place is saved.
        String today = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy");
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && WeatherNewsHelper.isFeatureAvailable(context)
                && !today.equals(SharedPreference.getString(context, "com.utilityFLAG_SHOW_WEATHER_NEWS", ""))
                && !BaseApplication.isActive()) {
            context.startService(new Intent(context, GetDataService.class));
        }
    }
}
