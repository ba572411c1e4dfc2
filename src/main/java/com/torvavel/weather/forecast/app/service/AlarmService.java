/*
 * Posts a daily weather notification for a scheduled hour. Each intent carrying HOUR_OF_DAY is
 * checked against the current time and a per-day flag. refreshWeather then picks the current or
 * first saved address, shows a notification from stored weather at once, and requests fresh data
 * when that data is missing or too old. onSuccess hands the response to a background task that
 * parses and saves it and then reposts the notification, with weatherData and address shared
 * between these steps.
 */
package com.torvavel.weather.forecast.app.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torvavel.weather.forecast.app.MainActivity;
import com.torvavel.weather.forecast.app.network.RequestCallback;
import com.torvavel.weather.forecast.app.network.RequestType;
import com.torvavel.weather.forecast.app.network.WeatherRequester;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.Preference;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.weather.Currently;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.util.NotificationScheduler;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.List;

public class AlarmService extends IntentService implements Response.ErrorListener, RequestCallback {
    /**
     * Latest weather for the chosen address, set from storage in refreshWeather or by the parsing
     * task, and read by showWeatherNotification.
     */
    private WeatherEntity weatherData;
    /**
     * At most one parsing task is kept; a new response cancels the previous one.
     */
    private WeatherFetchTask fetchTask;
    private Address address = new Address();
    private String addressTitle;
    private PreferenceHelper preferences = new PreferenceHelper();

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The foreground notification is posted as soon as the service is created, before any
        // intent is handled.
        startForegroundNotification();
    }

    private void startForegroundNotification() {
        NotificationScheduler.showForegroundNotification(this, 112233);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("HOUR_OF_DAY")) {
            int hour = intent.getExtras().getInt("HOUR_OF_DAY");
            // HH gives the hour as 0 to 23, so the scheduled hour must use the same 24-hour range
            // to match.
            int hourCurrent = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
            int minuteCurrent = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));

            DebugLog.loge("hour: " + hour);
            DebugLog.loge("currentHour: " + hourCurrent);
            DebugLog.loge("currentMinutes: " + minuteCurrent);

            // The flag joins today's date with the hour, so each hour fires at most once per day.
            // With hour 7, a run at 07:03 stores the flag and refreshes, a second run at 07:04
            // finds the same flag and returns, and a run at 07:06 falls outside the window.
            String flag = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;

            // Notify once per scheduled hour, only within its first five minutes
            if (hour == hourCurrent && minuteCurrent <= 5) {
                if (SharedPreference.getString(this, "com.dailyforecast.weather.DAILY_NOTIFICATION_FLAG", "").equals(flag))
                    return;
                SharedPreference.setString(this, "com.dailyforecast.weather.DAILY_NOTIFICATION_FLAG", flag);
                refreshWeather();
            }
        }
    }

    private void showWeatherNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Nothing is posted while weatherData is null, so a first run with no stored data waits
        // for the network result.
        if (weatherData != null) {
            Currently currently = weatherData.getCurrently();
            // Celsius text is the default; it switches to Fahrenheit only when the stored
            // preference string parses as true, case ignored.
            String text = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "\u00B0C (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            if (Boolean.parseBoolean(preferences.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this)))
                text = Math.round(currently.getTemperature()) + "\u00B0F (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            int icon = WeatherUtils.getWeatherIconRes(currently.getIcon());
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification.Builder builder;
            // From Android O a notification needs a channel; creating one that already exists does
            // not reset it, so it is simply recreated on every post.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "DailyNotifyChannel";
                NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW);
                builder = new Notification.Builder(this, channelId);
                notificationManager.createNotificationChannel(channel);
            } else {
                builder = new Notification.Builder(this);
            }
            Notification notification = builder
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentTitle(addressTitle)
                    .setContentText(text)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(icon)
                    .build();
            // The fixed id means each post replaces the previous weather notification, and
            // refreshWeather cancels it by the same id.
            notificationManager.notify(1100, notification);

        }
    }

    private void refreshWeather() {
        boolean isCurrentLocation = preferences.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type type = new TypeToken<Address>() {}.getType();
        // Cleared first so that an address from an earlier intent is never reused when no address
        // is found now.
        address = null;
        if (isCurrentLocation) {
            address = (Address) preferences.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        } else {
            List<Address> addressList = Preference.getAddressList(this);
            if (addressList != null && addressList.size() != 0) {
                address = addressList.get(0);
            }
        }
        // With no address at all, the earlier weather notification is removed.
        if (address == null)
            NotificationManagerCompat.from(this).cancel(1100);

        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            addressTitle = address.getFormatted_address();
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();

            // Weather is stored per location key built from the raw coordinates, so 21.0 and 105.8
            // give "21.0,105.8"; the parsing task rebuilds the same key to save.
            String locationKey = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
            weatherData = ApplicationModules.getInstance().getWeatherData(this, locationKey);

            showWeatherNotification();
            // Stored data younger than 15 minutes is not refreshed
            if (weatherData == null || System.currentTimeMillis() - weatherData.getUpdatedTime() >= 900000) {
                if (WeatherUtils.isNetworkConnected(this)) {
                    // The response arrives through onSuccess; when offline, the stale or missing
                    // data is left as it is.
                    new WeatherRequester(RequestType.NOTIFI_WEATHER, this).getWeatherData(lat, lng, 0);
                }
            } else {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherData.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
            }

        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extraInfo) {
        if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
            if (fetchTask != null) {
                fetchTask.cancel(true);
                fetchTask = null;
            }
            // Parsing runs off the main thread in the task, which then reposts the notification.
            fetchTask = new WeatherFetchTask(this, response);
            fetchTask.execute("");
        }
    }

    /**
     * Failures are ignored, so the notification keeps showing whatever data was posted last.
     */
    @Override
    public void onError(RequestType requestType, int errorCode, String errorMessage) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    private class WeatherFetchTask extends AsyncTask<String, Void, Boolean> {
        String response;
        WeatherEntity result = null;
        Context context;

        WeatherFetchTask(Context context, String response) {
            this.response = response;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            result = WeatherUtils.parseWeatherEntity(response);
            // A failed parse leaves weatherData unchanged, and the notification is still reposted
            // with the earlier data.
            if (result != null) {
                result.setUpdatedTime(System.currentTimeMillis());
                weatherData = result;

                // The result is saved only when an address is known; a failure while saving is
                // printed and the in-memory result is still used.
                if (address != null) {
                    result.setAddressFormatted(address.getFormatted_address());
                    try {
                        String locationKey = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
                        ApplicationModules.getInstance().saveWeatherData(context, locationKey, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showWeatherNotification();
        }
    }
}
