/*
 * Schedules and cancels the notification alarms and starts and stops the ongoing notification's
 * service. Each alarm's PendingIntent is built in one helper, used both to set it and to cancel
 * it, because a cancel only matches an intent with the same component and request code.
 * showForegroundNotification is what services started with startForegroundService call to meet
 * Android 8's rule. Setting an alarm again with an equal PendingIntent replaces the earlier one
 * rather than adding a second.
 */
package com.torvavel.weather.forecast.app.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dailyforecast.weather.R;
import com.torvavel.weather.forecast.app.receiver.AlarmOngoingNotification;
import com.torvavel.weather.forecast.app.service.AlarmService;
import com.torvavel.weather.forecast.app.service.NotificationService;

import java.util.Calendar;

/**
 * The notifications' alarms and services: the daily weather notification's alarm, the ongoing
 * notification's service and its refresh alarm, and the notice a service shows while it works.
 */
public class NotificationScheduler {
    /** The hour of the day the daily notification comes at. */
    public static final int DAILY_NOTIFICATION_HOUR = 7;
    /**
     * 30 × 60 × 1000 = 1800000 ms; the product fits in an int before widening to long.
     */
    private static final long ONGOING_REFRESH_MS = 30 * 60 * 1000;
    /**
     * One channel for every service's notice, created on first use.
     */
    private static final String FOREGROUND_CHANNEL_ID = "ForegroundChannel";

    private static PendingIntent dailyAlarmIntent(Context context) {
        // The hour rides along as an extra; extras do not affect matching, so cancel still finds
        // the alarm.
        Intent intent = new Intent(context, AlarmService.class).putExtra("HOUR_OF_DAY", DAILY_NOTIFICATION_HOUR);
        // UPDATE_CURRENT refreshes the extras of an existing intent, and IMMUTABLE is required for
        // PendingIntents on Android 12 and later.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // On Android 8 and later the alarm must start the service as a foreground service, because
        // background starts are restricted there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(context, 1100, intent, flags)
                : PendingIntent.getService(context, 1100, intent, flags);
    }

    /** Every day at DAILY_NOTIFICATION_HOUR, starting with the next such hour. */
    public static void scheduleDailyAlarms(Context context) {
        // Today at the hour on the device clock, in its own time zone.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, DAILY_NOTIFICATION_HOUR);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // At 08:15 today's 07:00 has passed, so the first alarm is tomorrow at 07:00; at 06:00 it
        // is today. Exactly 07:00:00.000 also moves to tomorrow.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Wall-clock alarm that wakes the device, repeating each day after the first.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, dailyAlarmIntent(context));
    }

    public static void cancelDailyAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Matches the alarm set above because the PendingIntent is built the same way.
        alarmManager.cancel(dailyAlarmIntent(context));
    }

    private static PendingIntent ongoingAlarmIntent(Context context) {
        // A broadcast to AlarmOngoingNotification, under request code 1122.
        return PendingIntent.getBroadcast(context, 1122, new Intent(context, AlarmOngoingNotification.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Refreshes the ongoing notification every half hour. */
    public static void scheduleNotificationAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; the first refresh comes half an hour from now, not at
        // once, and the system may shift the repeats to batch them.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + ONGOING_REFRESH_MS,
                ONGOING_REFRESH_MS, ongoingAlarmIntent(context));
    }

    /** Starts the ongoing notification's service, as a foreground service from Android 8. */
    public static void startForegroundNotificationService(Context context) {
        Intent service = new Intent(context, NotificationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This obliges NotificationService to call startForeground soon, for example through
            // showForegroundNotification.
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }

    /** Removes the ongoing notification and stops its service and its refresh alarm. */
    public static void stopNotificationService(Context context) {
        // Notification ids and PendingIntent request codes are separate, so this 1122 and the one
        // above do not interfere.
        NotificationManagerCompat.from(context).cancel(1122);
        context.stopService(new Intent(context, NotificationService.class));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without this the alarm would keep firing after the service stops.
        alarmManager.cancel(ongoingAlarmIntent(context));
    }

    /** Puts the service in the foreground with a quiet notice under the id. */
    public static void showForegroundNotification(Service service, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8; creating one that already exists does not add a
            // second.
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(FOREGROUND_CHANNEL_ID,
                    service.getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
        }
        Notification notice = new NotificationCompat.Builder(service, FOREGROUND_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_cloudy)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(service.getString(R.string.msg_updating_weather))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
        // The id must be nonzero, because startForeground rejects 0; ServiceLockScreen passes
        // 112255.
        service.startForeground(id, notice);
    }
}
