package com.torvavel.weather.forecast.app.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * WeatherNewsHelper.registerScreenReceiver registers this at runtime for screen on and off
 * broadcasts.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
