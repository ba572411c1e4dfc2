/*
 * When a broadcast arrives and the KEY_NOTIFICATION_ONGOING preference is on, starts the
 * ongoing-notification service; otherwise it does nothing.
 */
package com.torvavel.weather.forecast.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.service.NotificationService;
import com.utility.DebugLog;

public class AlarmOngoingNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DebugLog.loge("");
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                Intent service = new Intent(context, NotificationService.class);
                // From Android O a background start must use startForegroundService, and the
                // started service then has to enter the foreground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(service);
                } else {
                    context.startService(service);
                }
            }
        } catch (Exception e) {
            // Start failures are logged rather than thrown, so the receiver does not crash.
            DebugLog.loge(e);
        }
    }
}
