/*
 * Base for weather home-screen widgets. Subclasses supply the row count, the widget class and the
 * drawing of one widget, and this class handles the broadcasts around them. When the launcher
 * resizes a widget, onAppWidgetOptionsChanged stores the new maximum height in preferences under a
 * key for the row count. It also sets a large-layout flag in WidgetDataCache that is not keyed by
 * widget id, then redraws all widgets. The three isXLayout checks later read that stored height
 * back against their own thresholds. onReceive turns button broadcasts built by createActionIntent
 * into location switches, refresh requests through startRefreshService, or hourly and daily paging
 * through shared sets in WidgetDataCache.
 */
package com.torvavel.weather.forecast.app.widgets.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.torvavel.weather.forecast.app.util.DateFormatHelper;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.WindSpeed;
import com.torvavel.weather.forecast.app.service.WidgetService;
import com.torvavel.weather.forecast.app.widgets.LocationResolver;
import com.torvavel.weather.forecast.app.widgets.WidgetDataCache;
import com.torvavel.weather.forecast.app.widgets.hourly.WidgetDailyService;
import com.torvavel.weather.forecast.app.widgets.hourly.WidgetHourlyService;
import com.dailyforecast.weather.R;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * Number of saved addresses, set in onUpdate before any updateWidget call; it stays 0 until
     * the first update.
     */
    protected int addressCount = 0;
    /**
     * Created lazily in onReceive the first time a broadcast with a non-empty action arrives.
     */
    protected LocationResolver helper;
    /**
     * Either "C" or "F", rewritten by loadUnitSettings from the Fahrenheit setting on each
     * onUpdate.
     */
    protected String temperatureUnit = "C";
    /**
     * Either "12h" or "24h", rewritten by loadUnitSettings on each onUpdate.
     */
    protected String timeFormat = "12h";


    public BaseWidgetProvider() {
    }

    /**
     * Get row count of widget layout
     */
    public abstract int getRowCount();

    /**
     * Update widget data
     */
    public abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Get widget class
     */
    public abstract Class getWidgetClass();

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Bundle.get returns Object, so both values are unboxed by the casts; maxWidth is only
        // logged below.
        int maxWidth = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int maxHeight = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // Each row count stores its height under its own key, which lets the isXLayout checks read
        // back the size for this widget kind. The thresholds here (100, 224, 345, 468) match
        // isLargeLayout. For example, a two-row widget resized to 230 passes 224, so the flag
        // becomes true. A row count outside 1 to 4 stores nothing and leaves the flag unchanged.
        if (getRowCount() == 1) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            if (maxHeight >= 100) {
                WidgetDataCache.setLargeLayout(context, true);

            } else {
                WidgetDataCache.setLargeLayout(context, false);
            }
        } else if (getRowCount() == 2) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if (maxHeight >= 224) {
                WidgetDataCache.setLargeLayout(context, true);

            } else {
                WidgetDataCache.setLargeLayout(context, false);
            }
        } else if (getRowCount() == 3) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if (maxHeight >= 345) {
                WidgetDataCache.setLargeLayout(context, true);

            } else {
                WidgetDataCache.setLargeLayout(context, false);
            }
        } else if (getRowCount() == 4) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if (maxHeight >= 468) {
                WidgetDataCache.setLargeLayout(context, true);

            } else {
                WidgetDataCache.setLargeLayout(context, false);
            }
        }

        // Redraws every widget so the new flag and stored height take effect immediately rather
        // than at the next periodic update.
        WeatherUtils.updateWidgets(context);

        DebugLog.loge("---------------");
        DebugLog.loge("appWidgetId: " + appWidgetId);
        DebugLog.loge("maxWidth: " + maxWidth);
        DebugLog.loge("maxHeight: " + maxHeight);
        DebugLog.loge("---------------");

    }

    /**
     * True once the stored height reaches thresholds of 89, 198, 308 and 417 for one to four rows.
     * For one and two rows, a device whose model starts with the given prefix gets true at any
     * height. With nothing stored, the default of 1 gives false except on that model. These
     * thresholds sit below the large ones, so a two-row widget at 230 is both small and large
     * here; callers decide the order of the tests.
     */
    protected boolean isSmallLayout(Context context) {
        String model = Build.MODEL;
        boolean useSmallLayout = false;
        if (getRowCount() == 1) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            if (maxHeight >= 89 || model.startsWith("SM-G950F")) {
                useSmallLayout = true;
            }
        } else if (getRowCount() == 2) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            if (maxHeight >= 198 || model.startsWith("SM-G950F")) {
                useSmallLayout = true;
            }
        } else if (getRowCount() == 3) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            if (maxHeight >= 308) {
                useSmallLayout = true;
            }
        } else if (getRowCount() == 4) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            if (maxHeight >= 417) {
                useSmallLayout = true;
            }
        }

        return useSmallLayout;
    }

    /**
     * Uses the same thresholds as onAppWidgetOptionsChanged but reads the stored height rather
     * than the cached flag. Before any resize, the default height of 1 makes it false.
     */
    protected boolean isLargeLayout(Context context) {
        boolean useLargeLayout = false;
        if (getRowCount() == 1) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            if (maxHeight >= 100) {
                useLargeLayout = true;
            }
        } else if (getRowCount() == 2) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            if (maxHeight >= 224) {
                useLargeLayout = true;
            }
        } else if (getRowCount() == 3) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            if (maxHeight >= 345) {
                useLargeLayout = true;
            }
        } else if (getRowCount() == 4) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            if (maxHeight >= 468) {
                useLargeLayout = true;
            }
        }

        return useLargeLayout;
    }

    /**
     * Uses thresholds of 125, 270, 415 and 560 for one to four rows. A two-row widget stored at
     * 300 is therefore small, large and extra-large at once.
     */
    protected boolean isExtraLargeLayout(Context context) {
        boolean useExtraLargeLayout = false;
        if (getRowCount() == 1) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            if (maxHeight >= 125) {
                useExtraLargeLayout = true;
            }
        } else if (getRowCount() == 2) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            if (maxHeight >= 270) {
                useExtraLargeLayout = true;
            }
        } else if (getRowCount() == 3) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            if (maxHeight >= 415) {
                useExtraLargeLayout = true;
            }
        } else if (getRowCount() == 4) {
            int maxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            if (maxHeight >= 560) {
                useExtraLargeLayout = true;
            }
        }

        return useExtraLargeLayout;
    }

    /**
     * Today's date in the zone. Example: a date format giving "Jan 05" becomes "Mon, Jan 05". A
     * result that already starts with "Mon" is not prefixed twice.
     */
    protected String formatDateLabel(Context context, String timeZoneId) {
        StringBuilder label = new StringBuilder();
        String dayOfWeek = WeatherUtils.formatTime(System.currentTimeMillis(), timeZoneId, "EEE");
        String date = DateFormatHelper.formatInTimeZone(context, System.currentTimeMillis(), timeZoneId);
        // Prefix the short day name unless the formatted date already starts with it
        if (!date.startsWith(dayOfWeek)) {
            label.append(dayOfWeek).append(", ");
        }
        label.append(date);
        // trim drops any leading or trailing whitespace the localized date format may carry.
        return label.toString().trim();
    }

    /**
     * The unit preference is compared with each WindSpeed name in turn, and a missing preference
     * counts as Kmh. Any other stored value shows v rounded without conversion, labelled with
     * distance_mi. Math.round gives a long, so for example 12.6 converted to 12.6 shows "13" plus
     * a space and the unit string.
     */
    protected String formatWindSpeed(Context context, double v) {
        StringBuilder windSpeed = new StringBuilder();
        if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            windSpeed.append(String.valueOf(Math.round(WeatherUtils.toKmh(v))));
            windSpeed.append(" ").append(context.getString(R.string.distance_km));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            windSpeed.append(String.valueOf(Math.round(WeatherUtils.toMs(v))));
            windSpeed.append(" ").append(context.getString(R.string.distance_ms));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            windSpeed.append(String.valueOf(Math.round(WeatherUtils.toKnot(v))));
            windSpeed.append(" ").append(context.getString(R.string.distance_knot));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            windSpeed.append(String.valueOf(Math.round(WeatherUtils.toFts(v))));
            windSpeed.append(" ").append(context.getString(R.string.distance_fts));
        } else {
            windSpeed.append(String.valueOf(Math.round(v)));
            windSpeed.append(" ").append(context.getString(R.string.distance_mi));
        }
        return windSpeed.toString().trim();
    }

    /**
     * The icon lookup always runs, but a description containing "Humid" (case-sensitive) replaces
     * its result with the humidity drawable. description must be non-null, or contains throws.
     */
    protected int getIconResource(String description, String icon) {
        int resId = WeatherUtils.getWeatherIconRes(icon);
        if (description.contains("Humid")) {
            return R.drawable.humidity;
        }
        return resId;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Both fields are filled before the loop, so every updateWidget call in this batch sees
        // the same address count and units.
        addressCount = ApplicationModules.getAddressList(context).size();
        loadUnitSettings(context);

        for (int appWidgetId : appWidgetIds) {
            DebugLog.logd("appWidgetId: " + appWidgetId);
            // Each widget is drawn in its own try, so one failing id does not stop the rest; the
            // exception is only printed.
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass first dispatches the standard widget broadcasts such as update and
        // options changed; the custom action extras are checked afterwards.
        super.onReceive(context, intent);

        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            String action = "";
            // The id stays -1 when the broadcast carries no widget id extra; an empty action means
            // the block below is skipped.
            int appWidgetId = -1;
            if (extras.containsKey("com.dailyforecast.weatherWIDGET_ACTION")) {
                action = String.valueOf(extras.getString("com.dailyforecast.weatherWIDGET_ACTION", ""));
            }

            if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            }

            // The actions are tested one after another rather than with else-if; since they are
            // distinct strings, at most one matches.
            if (!action.isEmpty()) {
                DebugLog.loge("[" + appWidgetId + "]: " + action);
                if (helper == null) {
                    helper = new LocationResolver();
                }

                if (action.equals("com.dailyforecast.weatherWIDGET_NEXT")) {
                    helper.nextAddress(context, appWidgetId, getWidgetClass());
                }

                if (action.equals("com.dailyforecast.weatherWIDGET_PREVIOUS")) {
                    helper.previousAddress(context, appWidgetId, getWidgetClass());
                }

                if (action.equals("com.dailyforecast.weatherWIDGET_REFRESH")) {
                    // Removing the id from requestedLocationKeys lets startRefreshService add it
                    // again, so a manual refresh is not blocked by an earlier pending request. The
                    // widget is marked as refreshing and all widgets are redrawn before the
                    // service starts. Only the id is passed, with a null address.
                    String addressId = WidgetDataCache.getAddressId(context, appWidgetId);
                    if (WidgetDataCache.requestedLocationKeys.contains(addressId)) {
                        WidgetDataCache.requestedLocationKeys.remove(addressId);
                    }
                    WidgetDataCache.markRefreshing(appWidgetId, addressId);
                    WeatherUtils.updateWidgets(context);
                    startRefreshService(context, null, addressId);
                }

                // These two action strings have a dot before WIDGET, unlike the others, so
                // createActionIntent must be given exactly the same text. The widget id goes into
                // a shared set as a string, and only this widget is redrawn.
                if (action.equals("com.dailyforecast.weather.WIDGET_HOURLY_NEXT")) {
                    WidgetDataCache.hourlyNextWidgetIds.add(String.valueOf(appWidgetId));
                    WeatherUtils.refreshWidget(context, appWidgetId);
                }

                if (action.equals("com.dailyforecast.weather.WIDGET_DAILY_NEXT")) {
                    WidgetDataCache.dailyNextWidgetIds.add(String.valueOf(appWidgetId));
                    WeatherUtils.refreshWidget(context, appWidgetId);
                }
            }
        }
    }

    /**
     * Setting the data URI to the intent's own URI form makes each widget's intent distinct by its
     * id, because Intent equality ignores extras. Without it, the system could share one list
     * adapter across all widgets. The empty view shows whenever a list has no rows.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void bindRemoteAdapters(Context context, RemoteViews views, int appWidgetId) {
        Intent intentDaily = new Intent(context, WidgetDailyService.class);
        intentDaily.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intentDaily.setData(Uri.parse(intentDaily.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_daily_list, intentDaily);
        views.setEmptyView(R.id.widget_daily_list, R.layout.view_widget_empty);

        Intent intentHourly = new Intent(context, WidgetHourlyService.class);
        intentHourly.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intentHourly.setData(Uri.parse(intentHourly.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_hourly_list, intentHourly);
        views.setEmptyView(R.id.widget_hourly_list, R.layout.view_widget_empty);
    }

    /**
     * Reads the 12/24-hour and Fahrenheit settings into the fields used by subclass drawing;
     * onUpdate calls it before updateWidget.
     */
    protected void loadUnitSettings(Context context) {
        if (WeatherUtils.is12HourFormat(context)) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }

        final boolean useImperial = WeatherUtils.isFahrenheit(context);
        if (useImperial) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    /**
     * The intent targets the concrete subclass, so that subclass's onReceive handles the press.
     * Appending the id to the action, as in "...WIDGET_NEXT" plus 7 becoming "...WIDGET_NEXT7",
     * keeps each widget's PendingIntent distinct despite the shared request code 0. Without it,
     * FLAG_UPDATE_CURRENT would overwrite one shared intent's extras. onReceive reads the action
     * extra, not the intent action.
     */
    protected PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.dailyforecast.weatherWIDGET_ACTION", action);
        intent.setAction(action + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The request key is addressId when given, otherwise one built from the address coordinates,
     * so at least one of the two must be non-null. With both null, building the key throws, the
     * exception is only logged and nothing is enqueued.
     */
    protected void startRefreshService(Context context, Address address, String addressId) {
        try {
            Intent refreshIntent = new Intent(context, WidgetService.class);
            refreshIntent.putExtra("com.dailyforecast.weatherWIDGET_REFRESH", "com.dailyforecast.weatherWIDGET_REFRESH");
            refreshIntent.putExtra("ADDRESS_ENTITY", address);
            refreshIntent.putExtra("ADDRESS_ENTITY_ID", addressId);
            // The place is asked for once: until its weather comes, no redraw asks again.
            WidgetDataCache.requestedLocationKeys.add(addressId != null ? addressId : WeatherUtils.buildLocationKey(
                    address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()));
            WidgetService.enqueueWidgetWork(context, refreshIntent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

}
