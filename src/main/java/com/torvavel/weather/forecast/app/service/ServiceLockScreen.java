/*
 * Foreground service that, from onCreate to onDestroy, holds one dynamically registered
 * LockScreenReceiver for screen on and off, so the receiver lives exactly as long as the service.
 */
package com.torvavel.weather.forecast.app.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.torvavel.weather.forecast.app.receiver.LockScreenReceiver;
import com.torvavel.weather.forecast.app.util.NotificationScheduler;

/**
 * Watches the screen while the lock-screen option is on: it keeps LockScreenReceiver registered
 * for screen on and off (which only a running app can receive), in the foreground.
 */
public class ServiceLockScreen extends Service {
    private LockScreenReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Comes first, because a service started with startForegroundService on Android 8 or later
        // must call startForeground promptly or the system stops it.
        NotificationScheduler.showForegroundNotification(this, 112255);
        receiver = new LockScreenReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered at runtime with the service's context, so it must be unregistered with the
        // same object in onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: if the system kills the service it recreates it, and onCreate runs again,
        // registering a new receiver.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; leaving it out leaks the receiver past the
        // service.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service only runs when started.
        return null;
    }
}
