/*
 * Reschedules the app's alarms through WeatherUtils on any broadcast it receives, ignoring the
 * intent's action and extras.
 */
package com.torvavel.weather.forecast.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvavel.weather.forecast.app.util.WeatherUtils;

public class ClockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WeatherUtils.rescheduleAlarms(context);
    }
}
