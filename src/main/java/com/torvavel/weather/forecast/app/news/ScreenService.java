/*
 * Keeps the screen-state receiver registered for as long as this sticky service lives. Each start
 * drops the receiver held in WeatherNewsHelper's static field before registering a new one, so
 * repeated starts leave one registration, and onDestroy removes it.
 */
package com.torvavel.weather.forecast.app.news;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ScreenService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            WeatherNewsHelper.unregisterScreenReceiver(this);
        } catch (Exception ignored) {
        }
        WeatherNewsHelper.registerScreenReceiver(this);
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        try {
            WeatherNewsHelper.unregisterScreenReceiver(this);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }
}
