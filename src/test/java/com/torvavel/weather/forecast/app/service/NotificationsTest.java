/*
 * Tests the app's notifications under Robolectric. NotificationService posts and removes the
 * ongoing place notification, AlarmService posts the once-a-day forecast notification, and
 * NotificationScheduler with ClockReceiver sets and resets the repeating daily alarm. Services are
 * built with Robolectric and their onHandleIntent is called directly on the test thread. Posted
 * notifications are read back by id from the NotificationManager shadow, with custom layouts
 * inflated to read their text. Some tests move the JVM's default time zone so the alarm's hour
 * check passes, and restoreZone puts the original zone back after every test.
 */
package com.torvavel.weather.forecast.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dailyforecast.weather.R;
import com.torvavel.weather.forecast.app.MainActivityTest;
import com.torvavel.weather.forecast.app.TestServer;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.Preference;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.receiver.ClockReceiver;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.util.NotificationScheduler;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.widgets.WidgetsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The zone at construction time, restored after each test because alarmInItsHour changes the
     * default for the whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Inflates the notification's custom RemoteViews with no parent and returns the text of view
     * id; the notification must carry a contentView.
     */
    private String text(Notification notification, int id) {
        return ((TextView) notification.contentView.apply(app, null).findViewById(id)).getText().toString();
    }

    @Test
    public void theOngoingNotificationShowsThePlaceAndItsCloseButtonTurnsItOff() throws Exception {
        TestServer.ensureRunning();
        WidgetsTest.savePlaceWithWeather(app, "Paris, France", 48.8566, 2.3522);
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        NotificationService service = Robolectric.buildIntentService(NotificationService.class, new Intent()).create().get();
        // Because onHandleIntent is called directly, the notification is posted before the next
        // line runs, with no looper idling.
        service.onHandleIntent(new Intent());
        Notification ongoing = shadowOf(notifications).getNotification(1122);
        assertEquals("Paris, France", text(ongoing, R.id.tv_address_second));
        // The temperature must be a whole number, possibly negative, followed by °C, such as
        // "-3°C"; on failure the message shows the actual text.
        assertTrue(text(ongoing, R.id.tv_temperature), text(ongoing, R.id.tv_temperature).matches("-?\\d+°C"));
        assertTrue(ongoing.getSmallIcon() != null);
        // Masking out all other flags means only these three are required, and missing any one of
        // them fails.
        assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_NO_CLEAR,
                ongoing.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_NO_CLEAR));

        // The close extra must remove the notification, clear the preference and broadcast the
        // close action.
        service.onHandleIntent(new Intent().putExtra("PARAM_ACTION_CLOSE_NOTIFICATION", true));
        assertNull(shadowOf(notifications).getNotification(1122));
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", app));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.dailyforecast.weather.close.notification".equals(i.getAction())));
    }

    @Test
    public void theOngoingNotificationNamesThePlaceWhenItsKeptForecastHasNoName() throws Exception {
        TestServer.ensureRunning();
        WidgetsTest.savePlaceWithWeather(app, "Lima, Peru", -12.0464, -77.0428);
        WeatherEntity kept = ApplicationModules.getInstance().getWeatherData(app, "-12.0464,-77.0428");
        // With the kept forecast's formatted address cleared, the notification must fall back to
        // the name the place was saved under.
        kept.setAddressFormatted(null);
        ApplicationModules.getInstance().saveWeatherData(app, "-12.0464,-77.0428", kept);
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        NotificationService service = Robolectric.buildIntentService(NotificationService.class, new Intent()).create().get();
        service.onHandleIntent(new Intent());
        assertEquals("Lima, Peru", text(shadowOf(notifications).getNotification(1122), R.id.tv_address_second));
    }

    /** The alarm as it fires in its hour's first five minutes: the device's clock is set to a zone where it is such a minute now. */
    private Intent alarmInItsHour() {
        // Worked example: at 14:03 UTC, minute is 3, the zone becomes GMT-00:03, local time reads
        // 14:00, and the intent carries hour 14. The alarm therefore looks as if it fires exactly
        // on its hour.
        int minute = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.MINUTE);
        // %02d gives the two-digit minutes that a custom GMT zone ID requires; minute is 0 to 59,
        // so the offset always stays under an hour.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT-00:%02d", minute)));
        // Read after setDefault, so the hour is taken in the new zone.
        return new Intent().putExtra("HOUR_OF_DAY", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void theDailyNotificationShowsAForecastItFetched() throws Exception {
        TestServer.ensureRunning();
        // Only the place is stored, with no kept forecast, so the notification can only come from
        // a forecast AlarmService fetches itself.
        Preference.addDataBase(app, MainActivityTest.place("Paris, France", 48.8566, 2.3522));
        Intent alarm = alarmInItsHour();
        Robolectric.buildIntentService(AlarmService.class, alarm).create().get().onHandleIntent(alarm);
        // The fetch completes asynchronously, so the test polls until notification 1100 appears.
        TestServer.waitFor(() -> shadowOf(notifications).getNotification(1100) != null);

        WeatherEntity kept = ApplicationModules.getInstance().getWeatherData(app, "48.8566,2.3522");
        // The text must start with the fetched temperature converted to Celsius and rounded; for
        // example, 59 °F gives "15°C (".
        long celsius = Math.round(WeatherUtils.fahrenheitToCelsius(kept.getCurrently().getTemperature()));
        assertTrue(shadowOf(shadowOf(notifications).getNotification(1100)).getContentText().toString().startsWith(celsius + "°C ("));
    }

    @Test
    public void theDailyNotificationComesOnceWithinItsHourAndGoesWithoutAPlace() throws Exception {
        TestServer.ensureRunning();
        WidgetsTest.savePlaceWithWeather(app, "Paris, France", 48.8566, 2.3522);
        Intent alarm = alarmInItsHour();
        AlarmService service = Robolectric.buildIntentService(AlarmService.class, alarm).create().get();
        service.onHandleIntent(alarm);
        Notification daily = shadowOf(notifications).getNotification(1100);
        assertEquals("Paris, France", shadowOf(daily).getContentTitle().toString());
        // The content text is the temperature followed by a non-empty part in parentheses.
        assertTrue(shadowOf(daily).getContentText().toString().matches("-?\\d+°C \\(.+\\)"));

        notifications.cancel(1100);
        // After a cancel, a second run with the same alarm in the same hour must post nothing.
        service.onHandleIntent(alarm);
        assertNull(shadowOf(notifications).getNotification(1100));

        // Removes the only place, re-posts the old notification and empties the daily flag, so the
        // once-per-hour guard no longer stops the run. The service must then take the notification
        // away, because there is no place left.
        com.torvavel.weather.forecast.app.database.Preference.removeDataBase(app, 0);
        notifications.notify(1100, daily);
        com.utility.SharedPreference.setString(app, "com.dailyforecast.weather.DAILY_NOTIFICATION_FLAG", "");
        service.onHandleIntent(alarm);
        assertNull(shadowOf(notifications).getNotification(1100));
    }

    @Test
    public void theDailyAlarmIsSetCancelledAndSetAgainAfterABoot() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationScheduler.scheduleDailyAlarms(app);
        // The first scheduled alarm's PendingIntent must target AlarmService and carry the daily
        // hour as HOUR_OF_DAY.
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), fired.getComponent().getClassName());
        assertEquals(NotificationScheduler.DAILY_NOTIFICATION_HOUR, fired.getIntExtra("HOUR_OF_DAY", -1));
        NotificationScheduler.cancelDailyAlarms(app);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // With notifications enabled, a boot broadcast to ClockReceiver must schedule the alarm
        // again, repeating once a day.
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", app);
        new ClockReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().interval);
    }
}
