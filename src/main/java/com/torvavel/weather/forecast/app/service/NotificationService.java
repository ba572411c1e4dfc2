/*
 * Keeps an ongoing, non-dismissable weather notification current for the first saved address. Each
 * intent runs on the IntentService worker thread and either closes the notification, by turning
 * the ongoing preference off and stopping the service, or refreshes it. A refresh first shows the
 * last saved data with a loading spinner. It then shows cached weather younger than 30 minutes, or
 * requests fresh data and blocks until the response is parsed or ten seconds pass. The parse task
 * redraws the notification, saves its display data and wakes the worker through the service's
 * monitor; showNotification builds both custom views and posts them under id 1122.
 */
package com.torvavel.weather.forecast.app.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.text.TextUtilsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torvavel.weather.forecast.app.MainActivity;
import com.torvavel.weather.forecast.app.network.RequestCallback;
import com.torvavel.weather.forecast.app.network.RequestType;
import com.torvavel.weather.forecast.app.network.WeatherRequester;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.weather.Currently;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.util.DateFormatHelper;
import com.torvavel.weather.forecast.app.util.NotificationScheduler;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.dailyforecast.weather.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;
import java.util.Locale;

public class NotificationService extends IntentService implements Response.ErrorListener, RequestCallback {

    /**
     * The place being refreshed; refreshWeather replaces it with the first saved address, and the
     * parse task reads it to build the cache key it saves under.
     */
    private Address address = new Address();
    private String formattedAddress;
    /**
     * The pending parse of the latest response; a new success cancels the previous task before
     * starting another.
     */
    private WeatherFetchTask weatherTask;
    /**
     * Set when a request is sent and cleared by each of the three request callbacks.
     */
    private volatile boolean loading = false;
    /**
     * Display data saved by the previous refresh, drawn with the spinner at the start and drawn
     * again when a fetch fails or times out.
     */
    private NotifyWeatherData notifyData;
    private WeatherEntity weather;
    private PreferenceHelper preferences = new PreferenceHelper();
    /**
     * Guarded by the service's monitor: set false before a request and true by signalTaskDone, so
     * waitForTask can tell completion from timeout.
     */
    private boolean taskDone;

    public NotificationService() {
        super("NotificationService");
    }

    /**
     * onCreate has already posted the foreground notification, so the first intent after creation
     * skips posting it again; later intents post it each time.
     */
    private boolean justCreated = false;

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
        justCreated = true;
    }

    private void startForegroundNotification() {
        // The foreground id 112244 differs from the weather notification id 1122, so cancelling
        // one leaves the other.
        NotificationScheduler.showForegroundNotification(this, 112244);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (justCreated) {
            justCreated = false;
        } else {
            startForegroundNotification();
        }

        // The extra is set only by the close button's PendingIntent in showNotification; with the
        // preference false, every later showNotification call cancels instead of posting.
        if (intent != null && intent.hasExtra("PARAM_ACTION_CLOSE_NOTIFICATION")) {
            PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, NotificationService.this);
            NotificationScheduler.stopNotificationService(NotificationService.this);
            sendBroadcast(new Intent("com.dailyforecast.weather.close.notification"));
        } else {
            refreshWeather();
        }
    }

    /**
     * With no saved address, notification 1122 is cancelled and nothing is fetched. The cache
     * entry counts as fresh when updated less than 30 × 60 × 1000 = 1,800,000 ms ago: one 29
     * minutes old is shown directly, one 31 minutes old triggers a network request.
     */
    public void refreshWeather() {
        address = null;
        List<Address> list = ApplicationModules.getAddressList(NotificationService.this);
        if (list != null && !list.isEmpty()) {
            address = list.get(0);
        }

        if (address == null) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.cancel(1122);
            return;
        }

        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
            return;
        }

        // Drawing the saved data with isLoading true shows the spinner before any new result
        // exists.
        notifyData = PreferenceHelper.getNotifyWeatherData(this);
        showNotification(notifyData, true);
        formattedAddress = address.getFormatted_address();

        double latitude = address.getGeometry().getLocation().getLat();
        double longitude = address.getGeometry().getLocation().getLng();

        // Doubles joined with a comma, e.g. 10.5 and 106.25 give "10.5,106.25"; WeatherFetchTask
        // saves under the same format, so the next refresh finds the entry.
        String locationKey = latitude + "," + longitude;
        weather = ApplicationModules.getInstance().getWeatherData(NotificationService.this, locationKey);
        if (weather != null && System.currentTimeMillis() - weather.getUpdatedTime() < 30 * 60 * 1000) {
            DebugLog.loge("\nUse data in DB" + " - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
            showWeather(weather);
        } else {
            // Reset before the request so a true left by an earlier refresh cannot make
            // waitForTask skip waiting.
            taskDone = false;
            WeatherRequester requester = new WeatherRequester(RequestType.NOTIFI_TEMP_WEATHER, this);
            requester.getWeatherData(latitude, longitude, -1);
            loading = true;

            // Holding onHandleIntent open keeps the IntentService from stopping itself before the
            // response arrives.
            waitForTask();
        }
    }

    // Blocks the worker thread until the request has finished or the timeout has passed.
    private void waitForTask() {
        // taskDone is read and written under the same lock, so a signal that arrives before wait()
        // begins is seen through the flag rather than lost.
        synchronized (this) {
            if (!taskDone) {

                Log.d("weather", "status notify wait task complete");
                try {
                    this.wait(10000); // 10 second timeout
                } catch (InterruptedException e) {
                    Log.d("weather", "interrupted while wait task complete");
                }
                Log.d("weather", "is finish: " + taskDone);

                // After a timeout or interrupt, the saved data is drawn again without the spinner,
                // so the notification never stays in loading state.
                if (!taskDone) {
                    showNotification(notifyData, false);
                }
            }
        }
    }

    /**
     * Called from the parse task's background thread or from onError; notify wakes the worker
     * blocked in waitForTask.
     */
    private void signalTaskDone() {
        synchronized (this) {
            taskDone = true;
            this.notify();
        }
    }

    /**
     * Saving the built data lets the next refresh open with these values under its spinner.
     */
    private void showWeather(WeatherEntity weatherEntity) {
        NotifyWeatherData data = buildNotifyData(weatherEntity);
        showNotification(data, false);
        PreferenceHelper.saveNotifyWeatherData(this, data);
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extraInfo) {
        // Only the notification's own request type is parsed; other types only clear loading.
        if (requestType.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            if (weatherTask != null) {
                weatherTask.cancel(true);
                weatherTask = null;
            }
            weatherTask = new WeatherFetchTask(this, response);
            weatherTask.execute("");
        }
        loading = false;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        loading = false;
    }

    /**
     * A failed request draws the saved data without the spinner and wakes the worker so it need
     * not sit out the ten-second timeout.
     */
    @Override
    public void onError(RequestType requestType, int errorNumber, String errorMessage) {
        loading = false;
        showNotification(notifyData, false);
        signalTaskDone();
    }

    /**
     * Parsing, saving to the database and posting the notification all happen in doInBackground,
     * and signalTaskDone runs last. The worker therefore resumes only after display and save are
     * done; onResult is an empty hook.
     */
    private class WeatherFetchTask extends AsyncTask<String, Void, Boolean> {
        private WeatherEntity result = null;
        private String response;
        private Context context;

        WeatherFetchTask(Context context, String response) {
            this.response = response;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            result = WeatherUtils.parseWeatherEntity(response);
            if (result != null) {
                // The timestamp makes refreshWeather treat this entry as fresh for the next 30
                // minutes.
                result.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    result.setAddressFormatted(address.getFormatted_address());
                    try {
                        // Same "lat,lng" key format that refreshWeather reads, so the saved entry
                        // is found later.
                        String locationKey = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
                        ApplicationModules.getInstance().saveWeatherData(context, locationKey, result);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
                showWeather(result);
            } else {
                // An unparsable response keeps the old data but drops the spinner.
                showNotification(notifyData, false);
            }
            // Reached on both success and parse failure, so the worker is woken either way.
            signalTaskDone();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onResult(result);
        }

        protected void onResult(Boolean result) {
        }
    }

    /**
     * The entity's temperature is taken as Fahrenheit: it is rounded directly in Fahrenheit mode
     * and converted with fahrenheitToCelsius otherwise. The int stored in temperature becomes the
     * small icon's level in showNotification, while temperatureText keeps the signed reading.
     */
    private NotifyWeatherData buildNotifyData(WeatherEntity weatherEntity) {
        String temperatureText;
        String humidityText;
        NotifyWeatherData notifyData = new NotifyWeatherData();
        Currently currentData = weatherEntity.getCurrently();
        boolean fahrenheit = WeatherUtils.isFahrenheit(this);
        int temperature;
        // Negative temperatures are moved above the positive range so they can serve as icon levels
        if (fahrenheit) {
            String unit = "°" + getString(R.string.F);
            temperature = (int) Math.round(currentData.getTemperature());
            temperatureText = temperature + unit;
            // Example: −5 °F gives the text "-5°F" and the level 140 − (−5) = 145, so −130…−1 map
            // to 270…141. Readings below −130 stay negative.
            if (-130 <= temperature && temperature <= -1) {
                temperature = 140 - (temperature);
            }
        } else {
            String unit = "°" + getString(R.string.C);
            temperature = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currentData.getTemperature()));
            temperatureText = temperature + unit;
            // Example: −12 °C gives the text "-12°C" and the level 60 − (−12) = 72, so −60…−1 map
            // to 120…61.
            if (-60 <= temperature && temperature <= -1) {
                temperature = 60 - (temperature);
            }
        }
        notifyData.setTemperature(temperature);
        notifyData.setUseFahrenheit(fahrenheit);
        notifyData.setTemperatureText(temperatureText);
        notifyData.setAddressFormatted(formattedAddress);
        notifyData.setIcon(currentData.getIcon());
        // The clock text is the current time shifted by the offset taken from the weather entity,
        // formatted as 12- or 24-hour according to the user's setting.
        int offset = DateFormatHelper.getOffsetMillis(weatherEntity);
        String currentTime;
        if (WeatherUtils.is12HourFormat(NotificationService.this)) {
            currentTime = DateFormatHelper.formatNowWithPattern(offset, "hh:mm a");
        } else {
            currentTime = DateFormatHelper.formatNowWithPattern(offset, "HH:mm");
        }
        notifyData.setTime(currentTime);

        // Humidity is a fraction: 0.634 becomes 63, shown as "63%", or as "%63" in right-to-left
        // layouts.
        long humidityValue = Math.round(currentData.getHumidity() * 100.0);
        if (isRtlLayout()) {
            humidityText = "%" + humidityValue;
        } else {
            humidityText = humidityValue + "%";
        }
        notifyData.setHumidity(humidityText);
        notifyData.setSummary(currentData.getSummary());
        return notifyData;
    }

    /**
     * When the ongoing preference is off, notification 1122 is cancelled and nothing is built. A
     * null currentData draws dashes and the default icon, and isLoading swaps the refresh button
     * for its animation view. The refresh button restarts this service with no extra, which leads
     * to refreshWeather; the close button adds the close extra.
     */
    public void showNotification(NotifyWeatherData currentData, boolean isLoading) {

        boolean isNotifyOngoing = preferences.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);

        if (!isNotifyOngoing) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.cancel(1122);
            return;
        }

        RemoteViews customNotificationView = new RemoteViews(getPackageName(), R.layout.custom_layout_notification2_small);
        RemoteViews customNotificationViewBig = new RemoteViews(getPackageName(), R.layout.custom_layout_notification2_big);
        if (currentData == null) {
            customNotificationView.setTextViewText(R.id.tv_time_system, "--:--");
            customNotificationView.setTextViewText(R.id.tv_temperature, "--");
            customNotificationView.setTextViewText(R.id.tv_summary, "---");
            customNotificationView.setTextViewText(R.id.tv_address_second, "---");
            customNotificationView.setImageViewResource(R.id.iv_large_weather, WeatherUtils.getSummaryIcon(null, null));

            customNotificationViewBig.setTextViewText(R.id.tv_time_system, "--:--");
            customNotificationViewBig.setTextViewText(R.id.tv_temperature, "--");
            customNotificationViewBig.setTextViewText(R.id.tv_summary, "---");
            customNotificationViewBig.setTextViewText(R.id.tv_address_second, "---");
            customNotificationViewBig.setImageViewResource(R.id.iv_large_weather, WeatherUtils.getSummaryIcon(null, null));
        } else {
            int iconResultId = WeatherUtils.getSummaryIcon(currentData.getSummary(), currentData.getIcon());
            customNotificationView.setImageViewResource(R.id.iv_large_weather, iconResultId);
            customNotificationView.setTextViewText(R.id.tv_time_system, currentData.getTime());
            customNotificationView.setTextViewText(R.id.tv_temperature, currentData.getTemperatureText());
            customNotificationView.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(currentData.getSummary(), this));
            customNotificationView.setTextViewText(R.id.tv_address_second, currentData.getAddressFormatted());

            customNotificationViewBig.setImageViewResource(R.id.iv_large_weather, iconResultId);
            customNotificationViewBig.setTextViewText(R.id.tv_time_system, currentData.getTime());
            customNotificationViewBig.setTextViewText(R.id.tv_temperature, currentData.getTemperatureText());
            customNotificationViewBig.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(currentData.getSummary(), this));
            customNotificationViewBig.setTextViewText(R.id.tv_address_second, currentData.getAddressFormatted());
        }

        if (isLoading) {
            customNotificationView.setViewVisibility(R.id.iv_refresh, View.GONE);
            customNotificationView.setViewVisibility(R.id.iv_refresh_animation, View.VISIBLE);

            customNotificationViewBig.setViewVisibility(R.id.iv_refresh, View.GONE);
            customNotificationViewBig.setViewVisibility(R.id.iv_refresh_animation, View.VISIBLE);
        } else {
            customNotificationView.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
            customNotificationView.setViewVisibility(R.id.iv_refresh_animation, View.GONE);

            customNotificationViewBig.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
            customNotificationViewBig.setViewVisibility(R.id.iv_refresh_animation, View.GONE);
        }

        Intent refresh = new Intent(NotificationService.this, NotificationService.class);
        // The distinct request codes 1, 2 and 3 keep the three PendingIntents separate, and
        // FLAG_CANCEL_CURRENT replaces the one made by the previous draw.
        PendingIntent intentRefreshService = PendingIntent.getService(NotificationService.this, 1, refresh, PendingIntent.FLAG_CANCEL_CURRENT);
        customNotificationView.setOnClickPendingIntent(R.id.iv_refresh, intentRefreshService);
        customNotificationViewBig.setOnClickPendingIntent(R.id.iv_refresh, intentRefreshService);

        Intent close = new Intent(NotificationService.this, NotificationService.class);
        close.putExtra("PARAM_ACTION_CLOSE_NOTIFICATION", true);
        PendingIntent intentCloseService = PendingIntent.getService(NotificationService.this, 2, close, PendingIntent.FLAG_CANCEL_CURRENT);
        customNotificationView.setOnClickPendingIntent(R.id.iv_close, intentCloseService);
        customNotificationViewBig.setOnClickPendingIntent(R.id.iv_close, intentCloseService);


        Intent intentMainView = new Intent(this, MainActivity.class);
        intentMainView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntentActivity = PendingIntent.getActivity(NotificationService.this, 3, intentMainView, 0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "OngoingNotifyChannel";

        // Channels exist only from API 26, so older versions build the notification without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "OngoingNotifyChannel", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        // The small icon's drawable is chosen by unit, and its level is the remapped temperature
        // from buildNotifyData; null data uses level 0.
        if (currentData == null) {
            builder.setSmallIcon(R.drawable.temp_image_c, 0);
        } else {
            if (currentData.isUseFahrenheit()) {
                builder.setSmallIcon(R.drawable.temp_image_f, currentData.getTemperature());
            } else {
                builder.setSmallIcon(R.drawable.temp_image_c, currentData.getTemperature());
            }
        }
        builder.setOngoing(true);
        builder.setContentIntent(pendingIntentActivity);
        builder.setCustomContentView(customNotificationView);
        builder.setCustomBigContentView(customNotificationViewBig);
        builder.setOnlyAlertOnce(true);

        Notification notification = builder.build();
        // Together with setOngoing, FLAG_NO_CLEAR stops the system's clear-all action from
        // removing the notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // The fixed id 1122 makes each draw replace the previous one, and the cancel calls
        // elsewhere target the same id.
        notificationManager.notify(1122, notification);
    }

    /**
     * Before API 17 the Configuration has no layout direction, so the default locale decides
     * instead.
     */
    public boolean isRtlLayout() {
        Configuration config = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        } else {
            return config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
    }
}
