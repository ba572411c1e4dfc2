/*
 * Draws a 4x4 weather widget for one saved location and keeps its clock, readings, icons and
 * buttons in step with cached weather data. updateWidget resolves the widget's address through the
 * inherited LocationResolver helper and shows an empty layout when no address exists. Otherwise it
 * starts a WeatherFetchTask that loads the weather off the main thread, and the task's
 * onPostExecute hands the result to bindWeatherViews. bindWeatherViews fills the RemoteViews,
 * wires every click target and pushes the views to AppWidgetManager. The inherited timeFormat,
 * temperatureUnit and addressCount settings steer the formatting and which buttons appear.
 */
package com.torvavel.weather.forecast.app.widgets.hourly;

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
import com.torvavel.weather.forecast.app.util.IconUtils;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.widgets.base.BaseWidgetProvider;
import com.torvavel.weather.forecast.app.widgets.LocationResolver;
import com.torvavel.weather.forecast.app.widgets.WidgetDataCache;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.dailyforecast.weather.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.TimeZone;

public class WidgetProvider_4x4 extends BaseWidgetProvider {
    /**
     * Holds the most recent fetch task for each widget id. Entries are replaced on the next update
     * and are not removed when a task finishes.
     */
    private SparseArray<WeatherFetchTask> currentTasks = new SparseArray<>();

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_4x4.class;
    }

    public int getLayoutId(Context context) {
        // The checks run in order, extra large then large then small, and the first match wins, so
        // a screen matching several classes gets the larger layout.
        return isExtraLargeLayout(context) ? R.layout.view_widget_4x4_note8 : isLargeLayout(context) ? R.layout.view_widget_4x4_s8 : isSmallLayout(context) ? R.layout.view_widget_4x4_hl : R.layout.view_widget_4x4;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The helper is created on first use and then reused by every later update and by each
        // fetch task's doInBackground.
        if (this.helper == null) {
            this.helper = new LocationResolver();
        }
        int addressId = WidgetDataCache.getAddressIndex(context, appWidgetId);
        Address address = this.helper.resolveAddress(context, addressId, appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // Without a resolvable address, nothing is fetched and the widget shows the empty layout,
        // whose tap opens settings.
        if (address == null) {
            appWidgetManager.updateAppWidget(appWidgetId, buildEmptyViews(context, appWidgetId));
            return;
        }
        // One key from latitude and longitude both selects the cached weather and is checked
        // against the set of already requested locations when binding.
        String locationKey = WeatherUtils.buildLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
        // Only each widget's newest load should bind its result. A cancelled AsyncTask never
        // reaches onPostExecute, so the widget's older task cannot overwrite these views.
        WeatherFetchTask weatherFetchTask = this.currentTasks.get(appWidgetId);
        if (weatherFetchTask != null) {
            weatherFetchTask.cancel(true);
        }
        this.currentTasks.put(appWidgetId, new WeatherFetchTask(context, appWidgetManager, appWidgetId, views, address, locationKey));
        // The string argument is ignored by doInBackground.
        this.currentTasks.get(appWidgetId).execute("");
    }

    private class WeatherFetchTask extends AsyncTask<String, Void, WeatherEntity> {
        private Address address;
        private Context context;
        private String locationKey;
        private AppWidgetManager manager;
        private int widgetId;
        private RemoteViews views;

        public WeatherFetchTask(Context context, AppWidgetManager manager, int widgetId, RemoteViews views, Address address, String locationKey) {
            this.context = context;
            this.manager = manager;
            this.widgetId = widgetId;
            this.views = views;
            this.address = address;
            this.locationKey = locationKey;
        }

        /**
         * Runs on a worker thread and may return null. A null result makes bindWeatherViews show
         * placeholders and possibly start a refresh.
         */
        protected WeatherEntity doInBackground(String... params) {
            return WidgetProvider_4x4.this.helper.loadWeatherEntity(this.context, this.locationKey);
        }

        /**
         * Runs on the main thread and only for a task that was not cancelled, so it binds only the
         * widget's latest load.
         */
        protected void onPostExecute(WeatherEntity result) {
            WidgetProvider_4x4.this.bindWeatherViews(this.context, this.manager, this.widgetId, this.views, this.address, this.locationKey, result);
        }
    }

    private void bindWeatherViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views, Address address, String locationKey, WeatherEntity result) {
        boolean needService;
        // The device clock and time zone are written first so the views still show a time and date
        // when the result is null. The result branch overwrites them with location time.
        views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        views.setTextViewText(R.id.tv_widget_hour_type, "");
        if (this.timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        }
        views.setTextViewText(R.id.tv_widget_date, formatDateLabel(context, TimeZone.getDefault().getID()));
        views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
        views.setImageViewResource(R.id.iv_default_background_widget, R.drawable.partly_cloudy_day_widget_bg);
        if (result != null) {
            int offsetValue = 0;
            try {
                // The offset is hours from UTC held as a string and is converted to milliseconds.
                // For example, "5.5" gives 5.5 × 3,600,000 = 19,800,000. If parsing fails, the
                // offset stays 0.
                offsetValue = (int) (Float.parseFloat(result.getOffset()) * 60.0f * 60.0f * 1000.0f);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Once data exists, the date label uses the location's time zone instead of the device
            // default.
            views.setTextViewText(R.id.tv_widget_date, formatDateLabel(context, result.getTimezone()));
            views.setTextViewText(R.id.tv_widget_hour, DateFormatHelper.formatNowWithPattern(offsetValue, "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");
            if (this.timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, DateFormatHelper.formatNowWithPattern(offsetValue, "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, DateFormatHelper.formatNowWithPattern(offsetValue, "a"));
            }
            views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            views.setTextViewText(R.id.tv_widget_summary, WeatherUtils.translateSummary(result.getCurrently().getSummary(), context));
            views.setImageViewResource(R.id.iv_widget_summary, getIconResource(result.getCurrently().getSummary(), result.getCurrently().getIcon()));
            views.setImageViewResource(R.id.iv_default_background_widget, IconUtils.getBackgroundResource(result.getCurrently().getIcon()));
            // Values are stored in Fahrenheit and converted only for "C". Each value is rounded to
            // a whole degree before conversion and rounded again after it, so 71.6 becomes 72
            // before converting. get(0) is today's entry and assumes the daily list is not empty.
            if (this.temperatureUnit.equals("C")) {
                views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(result.getDaily().getData().get(0).getTemperatureMax())))));
                views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(result.getDaily().getData().get(0).getTemperatureMin())))));
                views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(result.getCurrently().getTemperature())))));
                views.setTextViewText(R.id.tv_widget_temp_unit, "C");
            } else {
                views.setTextViewText(R.id.tv_widget_temperature_max, String.valueOf(Math.round(result.getDaily().getData().get(0).getTemperatureMax())));
                views.setTextViewText(R.id.tv_widget_temperature_min, String.valueOf(Math.round(result.getDaily().getData().get(0).getTemperatureMin())));
                views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(result.getCurrently().getTemperature())));
                views.setTextViewText(R.id.tv_widget_temp_unit, "F");
            }
            // Clears any bitmap previously set on iv_background_widget.
            views.setImageViewBitmap(R.id.iv_background_widget, null);
            StringBuilder precipBuilder = new StringBuilder();
            // Builds text such as "(Rain) 35%" from type text "Rain" and probability "0.35". With
            // no precipitation type it is " 35%". A null probability counts as "0", and an
            // unparsable one appends " 0" after the space already added, giving "  0%".
            if (!WeatherUtils.isEmptyPrecipType(context, result.getCurrently().getPrecipType())) {
                precipBuilder.append("(");
                precipBuilder.append(WeatherUtils.getPrecipTypeText(context, result.getCurrently().getPrecipType()));
                precipBuilder.append(")");
            }
            try {
                precipBuilder.append(" ");
                precipBuilder.append((int) (Float.parseFloat(result.getCurrently().getPrecipProbability() == null ? "0" : result.getCurrently().getPrecipProbability()) * 100.0f));
            } catch (NumberFormatException e) {
                precipBuilder.append(" 0");
            }
            precipBuilder.append("%");
            views.setTextViewText(R.id.tv_widget_chance_of_rain, precipBuilder.toString());
            // Humidity is a fraction, so 0.64 becomes 64 × 1 and shows "64%".
            views.setTextViewText(R.id.tv_widget_humidity, String.valueOf(Math.round(result.getCurrently().getHumidity() * 100.0d)) + "%");
            // Data older than 30 minutes is refreshed in the background
            if (System.currentTimeMillis() - result.getUpdatedTime() >= 1800000L && UtilsLib.isNetworkConnect(context)) {
                // The stale data stays on screen while the refresh runs.
                startRefreshService(context, address, null);
            }
            // The hourly and daily lists are bound only in this branch. The no-data branch leaves
            // them unbound.
            bindRemoteAdapters(context, views, appWidgetId);
            WeatherUtils.refreshWidget(context, appWidgetId);
            needService = false;
        } else {
            // A refresh starts only when this location is not already in requestedLocationKeys and
            // the device is online, which keeps repeated updates from issuing duplicate requests.
            // needService records that a request was just started so the spinner can be shown.
            if (WidgetDataCache.requestedLocationKeys.contains(locationKey) || !UtilsLib.isNetworkConnect(context)) {
                needService = false;
            } else {
                startRefreshService(context, address, null);
                needService = true;
            }
            views.setTextViewText(R.id.tv_widget_address_name, "--");
            views.setTextViewText(R.id.tv_widget_summary, "--");
            views.setImageViewResource(R.id.iv_widget_summary, WeatherUtils.getWeatherIconRes(""));
            views.setImageViewResource(R.id.iv_default_background_widget, IconUtils.getBackgroundResource(""));
            views.setTextViewText(R.id.tv_widget_temperature, "");
            views.setTextViewText(R.id.tv_widget_temp_unit, "");
            WeatherUtils.refreshWidget(context, appWidgetId);
        }
        // Each action string must match the receiver's action exactly, dots included. The hourly
        // and daily strings differ in form from the other three.
        PendingIntent pendingNextIntent = createActionIntent(context, appWidgetId, "com.dailyforecast.weatherWIDGET_NEXT");
        PendingIntent pendingPreviousIntent = createActionIntent(context, appWidgetId, "com.dailyforecast.weatherWIDGET_PREVIOUS");
        PendingIntent pendingRefreshIntent = createActionIntent(context, appWidgetId, "com.dailyforecast.weatherWIDGET_REFRESH");
        PendingIntent pendingHourlyService = createActionIntent(context, appWidgetId, "com.dailyforecast.weather.WIDGET_HOURLY_NEXT");
        PendingIntent pendingDailyService = createActionIntent(context, appWidgetId, "com.dailyforecast.weather.WIDGET_DAILY_NEXT");
        views.setOnClickPendingIntent(R.id.iv_next_widget, pendingNextIntent);
        views.setOnClickPendingIntent(R.id.iv_previous_widget, pendingPreviousIntent);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefreshIntent);
        // List rows get only a template. Each row supplies its own fill-in intent.
        views.setPendingIntentTemplate(R.id.widget_hourly_list, pendingHourlyService);
        views.setPendingIntentTemplate(R.id.widget_daily_list, pendingDailyService);
        // The animated refresh view gets its own intent with fixed id 11 and action "fake" rather
        // than the widget id.
        views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, createActionIntent(context, 11, "fake"));
        // Previous and next arrows appear only when at least two addresses are saved.
        if (this.addressCount <= 1) {
            views.setViewVisibility(R.id.iv_next_widget, View.GONE);
            views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
        } else {
            views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
        }
        if (WidgetDataCache.isRefreshing(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        // This runs after the isRefreshing check so that a refresh started during this bind shows
        // the spinner even before the shared refreshing state reports it.
        if (needService) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }
        Intent configIntent = new Intent(context, SettingActivity.class);
        // Using the widget id as the action makes each widget's PendingIntent distinct. Intent
        // matching ignores extras, so with request code 0 and FLAG_UPDATE_CURRENT, widgets sharing
        // one action would overwrite each other's location extra.
        configIntent.setAction(String.valueOf(appWidgetId));
        configIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        views.setOnClickPendingIntent(R.id.ll_widget, PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // All changes above stay local to the RemoteViews until this call sends them to the widget
        // host.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Builds the layout shown when no address resolves: day name and date, the clock in the chosen
     * 12h or 24h form, and a tap target that opens settings.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        views.setTextViewText(R.id.tv_day_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "EEE, " + WeatherUtils.getDatePattern(context)));
        if (this.timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent intent = new Intent(context, SettingActivity.class);
        // As on the filled layout, the widget id used as the action keeps each widget's settings
        // intent separate. This intent also carries the standard widget id extra, and its flags
        // omit CLEAR_TASK.
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.ll_widget_empty, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }

    @Override
    public int getRowCount() {
        // Returns a constant that, unlike getLayoutId, does not vary with screen size.
        return 4;
    }
}
