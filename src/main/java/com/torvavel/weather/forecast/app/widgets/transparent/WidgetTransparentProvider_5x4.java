/*
 * Renders the 5x4 transparent weather widget: current conditions for the widget's stored location,
 * hourly and daily lists, and buttons for refresh, list paging and settings. updateWidget resolves
 * the address, then starts a WeatherFetchTask that loads weather in the background and passes it
 * to fillWidgetViews on the main thread. fillWidgetViews fills in text and icons, or dashes when
 * no weather is cached, asks for a refresh when the data is stale or missing, wires the click
 * intents and pushes the views through updateAppWidget. When no address resolves, createErrorViews
 * is shown instead. currentTasks tracks the latest task for each widget id.
 */
package com.torvavel.weather.forecast.app.widgets.transparent;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import com.torvavel.weather.forecast.app.activities.SettingActivity;
import com.torvavel.weather.forecast.app.util.DateFormatHelper;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.widgets.LocationResolver;
import com.torvavel.weather.forecast.app.widgets.WidgetDataCache;
import com.torvavel.weather.forecast.app.widgets.base.BaseWidgetProvider;
import com.dailyforecast.weather.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

public class WidgetTransparentProvider_5x4 extends BaseWidgetProvider {

    /**
     * Keyed by widget id; each update replaces the entry with its new task.
     */
    private SparseArray<WeatherFetchTask> currentTasks = new SparseArray<>();

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x4.class;
    }

    /**
     * Picks a layout variant from the base class's screen-size checks, testing the largest size
     * first; the plain layout is the fallback.
     */
    public int getLayoutId(Context context) {
        if (isExtraLargeLayout(context)) {
            return R.layout.view_widget_transparent_5x4_note8;
        } else if (isLargeLayout(context)) {
            return R.layout.view_widget_transparent_5x4_s8;
        } else if (isSmallLayout(context)) {
            return R.layout.view_widget_transparent_5x4_hl;
        } else {
            return R.layout.view_widget_transparent_5x4;
        }
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // helper is used here and by every task's fetchWeather, so it is created before the first
        // use.
        if (helper == null) {
            helper = new LocationResolver();
        }

        int storedLocationIndex = WidgetDataCache.getAddressIndex(context, appWidgetId);
        // The address comes from the location index stored for this widget.
        Address address = helper.resolveAddress(context, storedLocationIndex, appWidgetId);
        RemoteViews remoteViews =
                new RemoteViews(context.getPackageName(), getLayoutId(context));

        // No address means the error layout is pushed at once and no fetch task starts.
        if (address == null) {
            appWidgetManager.updateAppWidget(appWidgetId, createErrorViews(context, appWidgetId));
        } else {
            // The same key is used by the background fetch and by the check against
            // requestedLocationKeys when no weather is cached.
            String location =
                    WeatherUtils.buildLocationKey(address.getGeometry().getLocation().getLat(),
                            address.getGeometry().getLocation().getLng());
            // Only a task started by this same provider instance for this widget can be cancelled
            // here. A cancelled AsyncTask never reaches onPostExecute, so an older fetch cannot
            // overwrite this widget after a newer one has started.
            if (currentTasks.get(appWidgetId) != null) {
                currentTasks.get(appWidgetId).cancel(true);
            }
            currentTasks.put(appWidgetId, new WeatherFetchTask(context, appWidgetManager, appWidgetId, remoteViews, address, location));
            // doInBackground runs off the main thread; fetchWeather reads only the stored location
            // and never the empty-string argument.
            currentTasks.get(appWidgetId).execute("");
        }
    }

    /**
     * Carries the widget id, views, address and key from the update that started it, so the result
     * is drawn for that widget.
     */
    private class WeatherFetchTask extends AsyncTask<String, Void, WeatherEntity> {

        private Context context;
        private AppWidgetManager appWidgetManager;
        private int appWidgetId;
        private RemoteViews remoteViews;
        private Address address;
        private String location;

        /**
         * Returns null when nothing is cached for the key; fillWidgetViews then shows dashes and
         * may request a refresh.
         */
        @Override
        protected WeatherEntity doInBackground(String... params) {
            return fetchWeather(params);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            onWeatherLoaded(weatherEntity);
        }

        public WeatherFetchTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                RemoteViews remoteViews, Address address,
                                String location) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
            this.remoteViews = remoteViews;
            this.address = address;
            this.location = location;
        }

        protected WeatherEntity fetchWeather(String... params) {
            return helper.loadWeatherEntity(context, location);
        }

        protected void onWeatherLoaded(WeatherEntity weatherModel) {
            fillWidgetViews(context, appWidgetManager, appWidgetId, remoteViews, address, location,
                    weatherModel);
        }
    }

    /**
     * Fills both states into the same RemoteViews, then always adds click intents and the refresh
     * icon state before one updateAppWidget call.
     */
    private void fillWidgetViews(Context context,
                                 AppWidgetManager appWidgetManager,
                                 int appWidgetId,
                                 RemoteViews remoteViews,
                                 Address address,
                                 String location,
                                 final WeatherEntity weatherModel) {
        // Set only when this call requests a refresh for missing weather; it forces the spinner to
        // show.
        boolean pending = false;
        remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
        remoteViews.setTextViewText(R.id.tv_widget_day,
                formatDateLabel(context, TimeZone.getDefault().getID()));
        if (weatherModel != null) {
            int offset = 0;
            try {
                // The offset is in hours, so "5.5" becomes 19,800,000 ms.
                offset =
                        (int) (Float.parseFloat(weatherModel.getOffset()) * 60 * 60 * 1000);
                // The parsed offset is then replaced by a live offset that includes daylight
                // saving: the device zone for the current address, the forecast's zone otherwise.
                // If parsing throws, offset stays 0.
                if (address.isCurrentAddress) {
                    int rawOffset = TimeZone.getDefault().getRawOffset();
                    if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                        rawOffset = rawOffset + TimeZone.getDefault().getDSTSavings();
                    }
                    if (offset != rawOffset) {
                        offset = rawOffset;
                    }
                } else {
                    // TimeZone.getTimeZone returns GMT for an id it does not know.
                    TimeZone zone =
                            TimeZone.getTimeZone(weatherModel.getTimezone());
                    int rawOffset = zone.getRawOffset();
                    if (zone.inDaylightTime(Calendar.getInstance().getTime())) {
                        rawOffset = rawOffset + zone.getDSTSavings();
                    }
                    if (offset != rawOffset) {
                        offset = rawOffset;
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }

            // Replaces the device-zone date set above with the date in the forecast's zone.
            remoteViews.setTextViewText(R.id.tv_widget_day,
                    formatDateLabel(context, weatherModel.getTimezone()));
            remoteViews.setTextViewText(R.id.tv_summary,
                    WeatherUtils.translateSummary(weatherModel.getCurrently().getSummary(), context));
            // Humidity is a fraction: 0.63 shows as "63%".
            remoteViews.setTextViewText(R.id.tv_humidity,
                    String.valueOf(Math.round(weatherModel.getCurrently().getHumidity() * 100.0)) + "%");
            remoteViews.setTextViewText(R.id.tv_uv_index,
                    WeatherUtils.formatUvIndex(context, weatherModel.getCurrently().getUvIndex()));

            remoteViews.setImageViewResource(R.id.iv_summary,
                    getIconResource(weatherModel.getCurrently().getSummary(),
                            weatherModel.getCurrently().getIcon()));
            // The moon phase and today's max and min come from the first daily entry, so the daily
            // list must have at least one element.
            remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseResource(
                    Double.parseDouble(weatherModel.getDaily().getData().get(0).getMoonPhase())));

            if (temperatureUnit.equals("C")) {
                // The Fahrenheit value is rounded before conversion and then rounded again: 71.6
                // gives 72, then 22.2, then 22.
                remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(
                        WeatherUtils.fahrenheitToCelsius(
                                Math.round(weatherModel.getCurrently().getTemperature())))));
                remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(
                        WeatherUtils.fahrenheitToCelsius(
                                Math.round(weatherModel.getDaily().getData().get(0)
                                        .getTemperatureMax())))));
                remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(
                        WeatherUtils.fahrenheitToCelsius(
                                Math.round(weatherModel.getDaily().getData().get(0)
                                        .getTemperatureMin())))));
            } else {

                remoteViews.setTextViewText(R.id.tv_temp,
                        String.valueOf(Math.round(weatherModel.getCurrently().getTemperature())));
                remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(
                        Math.round(weatherModel.getDaily().getData().get(0).getTemperatureMax())));
                remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(
                        Math.round(weatherModel.getDaily().getData().get(0).getTemperatureMin())));
            }

            // In 12-hour mode the time and the AM/PM marker go into separate views; otherwise the
            // marker view is emptied.
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.tv_time,
                        DateFormatHelper.formatNowWithPattern(offset, "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_time_type,
                        DateFormatHelper.formatNowWithPattern(offset, "a"));
            } else {
                remoteViews.setTextViewText(R.id.tv_time,
                        DateFormatHelper.formatNowWithPattern(offset, "HH:mm"));
                remoteViews.setTextViewText(R.id.tv_time_type,
                        "");
            }

            // Builds text such as "(type) 25%" from a probability of "0.25". A null probability
            // counts as 0, and an unparsable one gives " 0%".
            StringBuilder rainProbability = new StringBuilder();
            if (!WeatherUtils.isEmptyPrecipType(context, weatherModel.getCurrently().getPrecipType())) {
                rainProbability.append("(").append(WeatherUtils
                        .getPrecipTypeText(context, weatherModel.getCurrently().getPrecipType()))
                        .append(")");
            }
            try {
                rainProbability.append(" ")
                        .append((int) (Float.parseFloat(
                                weatherModel.getCurrently().getPrecipProbability() == null ? "0" :
                                        weatherModel.getCurrently().getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                rainProbability.append(" 0");
            }
            rainProbability.append("%");
            remoteViews.setTextViewText(R.id.tv_rain_probability, rainProbability.toString());
            remoteViews.setTextViewText(R.id.tv_wind,
                    formatWindSpeed(context, weatherModel.getCurrently().getWindSpeed()));

            // Refresh data older than 30 minutes
            if ((System.currentTimeMillis() - weatherModel.getUpdatedTime()) >=
                    1800000L && UtilsLib.isNetworkConnect(context)) {
                // The refresh is requested while the cached data stays on screen.
                startRefreshService(context, address, null);
            }
            // Connects the hourly and daily lists to their adapters, then triggers a widget
            // refresh so they reload.
            bindRemoteAdapters(context, remoteViews, appWidgetId);
            WeatherUtils.refreshWidget(context, appWidgetId);
        } else {
            // A location already in requestedLocationKeys is not requested again; a new request
            // sets pending so the spinner shows.
            if (!WidgetDataCache.requestedLocationKeys.contains(location) &&
                    UtilsLib.isNetworkConnect(context)) {
                pending = true;
                startRefreshService(context, address, null);
            }
            // Without weather, the date and time use the device clock and zone.
            remoteViews.setTextViewText(R.id.tv_widget_day,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));

            remoteViews.setTextViewText(R.id.tv_summary, "--");
            remoteViews.setTextViewText(R.id.tv_temp, "--");
            remoteViews.setTextViewText(R.id.tv_temp_max, "--");
            remoteViews.setTextViewText(R.id.tv_temp_min, "--");
            remoteViews.setTextViewText(R.id.tv_wind, "--");
            remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
            remoteViews.setTextViewText(R.id.tv_humidity, "--");
            remoteViews.setTextViewText(R.id.tv_uv_index, "--");
            remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.tv_time,
                        UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_time_type,
                        UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            } else {
                remoteViews.setTextViewText(R.id.tv_time,
                        UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                remoteViews.setTextViewText(R.id.tv_time_type,
                        "");
            }
        }


        // The refresh button gets a complete intent, while each list gets a template that every
        // row's fill-in intent completes, such as the daily factory's ADDRESS_NAME and ADDRESS_ID.
        PendingIntent pendingRefresh =
                createActionIntent(context, appWidgetId, "com.dailyforecast.weatherWIDGET_REFRESH");

        PendingIntent pendingHourly =
                createActionIntent(context, appWidgetId, "com.dailyforecast.weather.WIDGET_HOURLY_NEXT");

        PendingIntent pendingDaily =
                createActionIntent(context, appWidgetId, "com.dailyforecast.weather.WIDGET_DAILY_NEXT");

        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget,
                pendingRefresh);
        remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list,
                pendingHourly);
        remoteViews.setPendingIntentTemplate(R.id.widget_daily_list,
                pendingDaily);

        // The spinner view gets its own intent with request code 11 and action "fake", apart from
        // the three actions above.
        PendingIntent pendingFake =
                createActionIntent(context, 11, "fake");
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation,
                pendingFake);

        // The spinner replaces the refresh button while WidgetDataCache reports a refresh in
        // progress for this widget.
        if (WidgetDataCache.isRefreshing(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        // A refresh started in this call shows the spinner even when isRefreshing is still false.
        if (pending) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }
        Intent configIntent = new Intent(context, SettingActivity.class);
        // The widget id as action keeps each widget's settings PendingIntent distinct, since they
        // share request code 0 and matching compares actions; FLAG_UPDATE_CURRENT replaces the
        // extras of an existing one.
        configIntent.setAction(String.valueOf(appWidgetId));
        configIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent configPendingIntent =
                PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget,
                configPendingIntent);
        // The whole view tree built above goes out in a single update.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Builds the view shown when no address resolves: the 4x2 transparent layout with a
     * location-not-found label, dashes and the device's date and time; tapping it opens settings.
     */
    public RemoteViews createErrorViews(Context context, int appWidgetId) {
        RemoteViews remoteViews =
                new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);

        remoteViews.setTextViewText(R.id.tv_address_name,
                context.getString(R.string.lbl_location_not_found));
        remoteViews.setTextViewText(R.id.tv_widget_day,
                UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));

        remoteViews.setTextViewText(R.id.tv_summary, "--");
        remoteViews.setTextViewText(R.id.tv_temp, "--");
        remoteViews.setTextViewText(R.id.tv_temp_max, "--");
        remoteViews.setTextViewText(R.id.tv_temp_min, "--");
        remoteViews.setTextViewText(R.id.tv_wind, "--");
        remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
        remoteViews.setTextViewText(R.id.tv_humidity, "--");
        remoteViews.setTextViewText(R.id.tv_uv_index, "--");
        remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_time_type,
                    "");
        }

        Intent configIntent = new Intent(context, SettingActivity.class);
        configIntent.setAction(String.valueOf(appWidgetId));
        // Unlike the normal path, which passes the address text, this intent passes the widget id.
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        configIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent configPendingIntent = PendingIntent
                .getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget,
                configPendingIntent);
        return remoteViews;
    }

    /**
     * This widget reports four rows.
     */
    @Override
    public int getRowCount() {
        return 4;
    }
}
