/*
 * Asks the system whether the app's notifications are on, with no caching.
 */
package com.torvavel.weather.forecast.app.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/** Whether the user lets the app post notifications. */
public class NotificationPermissionChecker {
    private final Context context;

    public NotificationPermissionChecker(Context context) {
        // Keeps the application context, so the checker holds no screen.
        this.context = context.getApplicationContext();
    }

    public boolean areNotificationsEnabled() {
        // Asked fresh on each call, so a change in the system settings shows at once.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
