/*
 * Builds and refreshes a one-row transparent weather widget showing the current temperature,
 * today's high and low, the summary and the local time for the widget's address. updateWidget
 * resolves the address and then either pushes an error layout or starts a WeatherFetchTask for
 * that widget id, cancelling any earlier task kept in refreshTasks. The task reads stored weather
 * off the main thread and hands it to bindWeatherViews. That method fills the views, starts a
 * background refresh when data is missing or older than 30 minutes, wires the refresh and settings
 * clicks and pushes the result to AppWidgetManager. The layout variant is picked from screen size
 * checks.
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

public class WidgetTransparentProvider_4x1 extends BaseWidgetProvider{

    /**
     * Holds one pending fetch per widget id, so a new update can cancel the fetch it replaces.
     */
    private SparseArray<WeatherFetchTask> refreshTasks = new SparseArray<>();

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x1.class;
    }

    public int getLayoutId(Context ctx) {
        // Checks run from the largest size to the smallest and the first match wins; otherwise the
        // default layout is used.
        if (isExtraLargeLayout(ctx)) {
            return R.layout.view_widget_transparent_4x1_note8;
        } else if (isLargeLayout(ctx)) {
            return R.layout.view_widget_transparent_4x1_s8;
        } else if (isSmallLayout(ctx)) {
            return R.layout.view_widget_transparent_4x1_hl;
        }
        return R.layout.view_widget_transparent_4x1;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Created lazily on the first update and then reused by every WeatherFetchTask's
        // background load.
        if (helper == null) {
            helper = new LocationResolver();
        }
        int index = WidgetDataCache.getAddressIndex(context, appWidgetId);

        Address address = helper.resolveAddress(context, index, appWidgetId);
        // The layout is chosen by screen size; summary, temperature and time fields are filled
        // later by bindWeatherViews.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // This date label uses the device time zone; bindWeatherViews sets the day label from the
        // weather's own zone.
        String timezone = TimeZone.getDefault().getID();
        views.setTextViewText(R.id.tv_widget_date, formatDateLabel(context, timezone));

        if (address == null) {
            // The error layout replaces the partly built views entirely.
            appWidgetManager.updateAppWidget(appWidgetId, buildErrorViews(context, appWidgetId));
        } else {
            // The key built from the coordinates is used both for the stored-weather lookup and
            // for requestedLocationKeys.
            String addressKey = WeatherUtils.buildLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

            // Cancelling means this widget's older task's onPostExecute never runs, so its result
            // cannot overwrite this update.
            if (refreshTasks.get(appWidgetId) != null) {
                refreshTasks.get(appWidgetId).cancel(true);
            }
            refreshTasks.put(appWidgetId, new WeatherFetchTask(context, appWidgetManager, appWidgetId, views, address, addressKey));
            // doInBackground ignores the argument.
            refreshTasks.get(appWidgetId).execute("");
        }
    }

    /**
     * Runs on the main thread from onPostExecute. A null weather means nothing is stored for the
     * location yet, so placeholders are shown and a refresh is started.
     */
    private void bindWeatherViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views,
                                  Address address, String addressKey, WeatherEntity weather) {
        // Only reached with a non-null address, because updateWidget sends the null case to
        // buildErrorViews.
        views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());

        // Set only when this call starts a refresh, so the animated refresh icon is forced to show
        // regardless of isRefreshing.
        boolean performUpdate = false;

        if (weather != null) {

            int offset = 0;
            try {
                // The stored offset is hours in text, so "-4" gives -14,400,000 ms; if parsing
                // throws, the offset stays 0 and the zone adjustments below are skipped.
                offset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
                // The zone's current offset, including daylight saving, takes precedence over the stored one
                if (address.isCurrentAddress) {
                    // The device offset is the raw offset plus DST savings while daylight time is
                    // in effect, so raw 3,600,000 plus 3,600,000 in summer gives 7,200,000.
                    if (offset != (TimeZone.getDefault().getRawOffset() + (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime()) ? TimeZone
                            .getDefault().getDSTSavings() : 0))) {
                        offset = TimeZone.getDefault().getRawOffset() + (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime()) ? TimeZone
                                .getDefault().getDSTSavings() : 0);
                    }
                } else {
                    // An id that TimeZone does not recognise yields GMT, which makes the offset 0.
                    TimeZone timeZone = TimeZone.getTimeZone(weather.getTimezone());
                    int zoneOffset = timeZone.getRawOffset() + (timeZone.inDaylightTime(Calendar.getInstance().getTime()) ? timeZone
                            .getDSTSavings() : 0);
                    if (offset != zoneOffset) {
                        offset = zoneOffset;
                    }
                }
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }

            views.setTextViewText(R.id.tv_widget_day, formatDateLabel(context, weather.getTimezone()));

            // The summary text is translated through WeatherUtils, while the icon is chosen from
            // both the summary and the icon code.
            views.setTextViewText(R.id.tv_summary, WeatherUtils.translateSummary(weather.getCurrently().getSummary(), context));
            views.setImageViewResource(R.id.iv_summary, getIconResource(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
             
            if (temperatureUnit.equals("C")) {
                // Rounds the Fahrenheit value, converts it and rounds again, so 71.6 becomes 72
                // and then 22.
                views.setTextViewText(
                		R.id.tv_temp,
                        String.valueOf((Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getCurrently().getTemperature()))))));

                // The first daily entry supplies the high and the low.
                views.setTextViewText(
                		R.id.tv_temp_max,
                        String.valueOf((Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMax()))))));
                
                views.setTextViewText(
                		R.id.tv_temp_min,
                        String.valueOf((Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMin()))))));
            } else {
            	views.setTextViewText(
            			R.id.tv_temp,
                        String.valueOf(Math.round(weather.getCurrently().getTemperature())));
            	
            	views.setTextViewText(
            			R.id.tv_temp_max,
                        String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())));
            	
            	views.setTextViewText(
            			R.id.tv_temp_min,
                        String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())));
            }

            if (timeFormat.equals("12h")) {
            	// Hours and the AM/PM marker go in separate views; 24-hour mode blanks the marker.
            	views.setTextViewText(
            			R.id.tv_time,
                        DateFormatHelper.formatNowWithPattern(offset, "hh:mm"));
            	views.setTextViewText(
            			R.id.tv_time_type,
                        DateFormatHelper.formatNowWithPattern(offset, "a"));
            } else {
            	views.setTextViewText(
                        R.id.tv_time,
                        DateFormatHelper.formatNowWithPattern(offset, "HH:mm"));
            	views.setTextViewText(
                        R.id.tv_time_type,
                        "");
            }

            // Data older than 1,800,000 ms (30 minutes) starts a refresh, but only with a network
            // connection, and the stale data is still shown meanwhile.
            if (System.currentTimeMillis() - weather.getUpdatedTime() >= (30 * 60 * 1000)) {
                if (UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address, null);
                }
            }
        } else {

            // requestedLocationKeys prevents a second refresh for the same location from starting while
            // one is already running.
            if (!WidgetDataCache.requestedLocationKeys.contains(addressKey)) {
                // Without a network nothing starts, so the placeholders keep the static refresh
                // icon unless a refresh is already running.
                if (UtilsLib.isNetworkConnect(context)) {
                    startRefreshService(context, address, null);
                    performUpdate = true;
                }
            }

            // Without weather, the labels come straight from the current time with no stored
            // offset.
            views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));

            views.setTextViewText(R.id.tv_summary, "--");
            views.setTextViewText(R.id.tv_temp, "--");
            views.setTextViewText(R.id.tv_temp_max, "--");
            views.setTextViewText(R.id.tv_temp_min, "--");
            
            views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
            
            if (timeFormat.equals("12h")) {
            	views.setTextViewText(
            			R.id.tv_time, 
            			UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
            	views.setTextViewText(
            			R.id.tv_time_type,
                        UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            } else {
            	views.setTextViewText(
            			R.id.tv_time, 
            			UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            	views.setTextViewText(
            			R.id.tv_time_type,
                        "");
            }
        }

        // The refresh action is tied to this widget id, while the animated icon gets a separate
        // action.
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, createActionIntent(context, appWidgetId, "com.dailyforecast.weatherWIDGET_REFRESH"));
        views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation,
                createActionIntent(context, 11, "fake"));

        // Only one of the two refresh icons is visible at a time.
        if (WidgetDataCache.isRefreshing(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation,
                    View.VISIBLE);
        } else{
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation,
                    View.GONE);
        }

        // Applied after the check above so that a refresh started in this call shows the animated
        // icon.
        if (performUpdate) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation,
                    View.VISIBLE);
        }
        
        Intent settings = new Intent(context, SettingActivity.class);
        // Using the widget id as the action keeps each widget's PendingIntent distinct despite the
        // shared request code 0, so FLAG_UPDATE_CURRENT cannot overwrite another widget's extras.
        settings.setAction(String.valueOf(appWidgetId));
        settings.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tapping anywhere on the widget opens settings for this widget in a cleared task.
        PendingIntent pending = PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.rl_widget, pending);
        // The views are pushed once, after all text, icons, visibility and click intents are set.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Used when no address resolves: it shows a not-found label and dashes on the 4x2 transparent
     * layout, and the settings click carries the widget id instead of an address name.
     */
    public RemoteViews buildErrorViews(Context context, int appWidgetId) {
    	RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_4x2);

    	views.setTextViewText(R.id.tv_address_name, context.getString(R.string.lbl_location_not_found));

        views.setTextViewText(R.id.tv_widget_day, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));

        views.setTextViewText(R.id.tv_summary, "--");
        views.setTextViewText(R.id.tv_temp, "--");
        views.setTextViewText(R.id.tv_temp_max, "--");
        views.setTextViewText(R.id.tv_temp_min, "--");
        
        views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        
        // The time text mirrors the placeholder branch of bindWeatherViews.
        if (timeFormat.equals("12h")) {
        	views.setTextViewText(
        			R.id.tv_time, 
        			UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
        	views.setTextViewText(
        			R.id.tv_time_type,
                    UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
        	views.setTextViewText(
        			R.id.tv_time, 
        			UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        	views.setTextViewText(
        			R.id.tv_time_type,
                    "");
        }
        
    	Intent settings = new Intent(context, SettingActivity.class);
        settings.setAction(String.valueOf(appWidgetId));
        settings.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, pending);
        return views;
    }

    /**
     * Carries everything bindWeatherViews needs, so the update can finish on the main thread after
     * the background read.
     */
    private class WeatherFetchTask extends AsyncTask<String, Void, WeatherEntity> {
        private Context context;
        private AppWidgetManager appWidgetManager;
        private int widgetId;
        private RemoteViews views;
        private Address address;
        private String addressKey;

        public WeatherFetchTask(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views,
                                Address address, String addressKey) {
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.widgetId = appWidgetId;
            this.views = views;
            this.address = address;
            this.addressKey = addressKey;
        }

        @Override
        protected WeatherEntity doInBackground(String... params) {
            // Runs off the main thread; a null result means no weather is stored for the key.
            return helper.loadWeatherEntity(context, addressKey);
        }

        @Override
        protected void onPostExecute(WeatherEntity result) {
            WidgetTransparentProvider_4x1.this.bindWeatherViews(context, appWidgetManager, widgetId, views, address, addressKey, result);
        }
    }
}
