/*
 * Supplies the five rows of a home-screen widget's daily forecast list, one day per row. The
 * constructor reads the widget id and the stored address id. onCreate and onDataSetChanged both
 * call loadItems, which resolves the widget's address, fetches its cached weather by a "lat,lng"
 * key and copies a window of days into items. getViewAt turns each item into a row and converts
 * temperatures from Fahrenheit when the unit is "C". pageIndex holds the paging state and moves
 * forward when the widget id appears in WidgetDataCache.dailyNextWidgetIds.
 */
package com.torvavel.weather.forecast.app.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.weather.DataDay;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.widgets.LocationResolver;
import com.torvavel.weather.forecast.app.widgets.WidgetDataCache;
import com.torvavel.weather.forecast.app.widgets.hourly.ForecastItem;
import com.dailyforecast.weather.R;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * RemoteViewsFactory that binds daily forecast items to the widget's list.
 */
public class WidgetTransparentDailyFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * addressId and addressName go into every row's click fill-in intent; addressName stays empty
     * until loadItems finds weather.
     */
    private volatile String addressId;
    private volatile String addressName;
    private volatile int appWidgetId;
    /**
     * Holds "C" or "F"; onDataSetChanged reads it again, so a changed setting applies on the next
     * reload.
     */
    private volatile String unitSystem;
    private volatile String timeZoneId;
    private LocationResolver locationResolver;
    /**
     * Rows by position; holds null placeholders when there is no weather, and at most six entries.
     */
    private volatile List<ForecastItem> items = new ArrayList<>();
    private Context context;
    private RemoteViews itemViews;
    /**
     * Zero-based page of five days; loadItems wraps it back to 0 once the page's start reaches the
     * end of the data.
     */
    private int pageIndex = 0;

    public WidgetTransparentDailyFactory(final Context context, final Intent intent) {
        addressId = "";
        addressName = "";
        timeZoneId = TimeZone.getDefault().getID();
        unitSystem = "C";
        this.context = context;
        // Without the extra the id falls back to 0, and every cache lookup then uses widget 0.
        this.appWidgetId =
                intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        addressId =
                WidgetDataCache.getAddressId(this.context, appWidgetId);
        unitSystem =
                WeatherUtils.isFahrenheit(context) ? "F" : "C";
        locationResolver = new LocationResolver();
    }

    @Override
    public void onCreate() {
        DebugLog.loge("mAppWidgetId: " + appWidgetId);
        loadItems();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // A new RemoteViews is built for each call and kept in itemViews, which getLoadingView
        // returns; before the first call that value is null.
        itemViews =
                new RemoteViews(context.getPackageName(),
                        R.layout.widget_transparent_daily_item);
        // A position past the end of items gets the bare layout with only the click intent, as
        // when fewer than five days exist.
        if (position <= items.size() - 1) {
            ForecastItem item = items.get(position);
            if (item != null) {
                itemViews.setTextViewText(R.id.tv_day_item_widget_hourly,
                        WeatherUtils.formatTime(item.time, timeZoneId, "EEE"));
                itemViews.setImageViewResource(R.id.iv_summary_item_widget_hourly,
                        WeatherUtils.getWeatherIconRes(item.icon));
                // Stored temperatures are Fahrenheit: "C" converts before rounding, so 71.6 shows
                // as 22, while "F" shows 72.
                if (unitSystem.equals("C")) {
                    itemViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(
                                    Math.round(WeatherUtils.fahrenheitToCelsius(item.temperatureMax))));
                    itemViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly,
                            String.valueOf(
                                    Math.round(WeatherUtils.fahrenheitToCelsius(item.temperatureMin))));
                } else {
                    itemViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(
                                    Math.round(item.temperatureMax)));
                    itemViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly,
                            String.valueOf(
                                    Math.round(item.temperatureMin)));
                }
            } else {
                // A null item is a placeholder from loadItems when no weather was found, so the
                // row shows dashes and no icon.
                itemViews.setTextViewText(R.id.tv_day_item_widget_hourly,
                        "--");
                itemViews.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                itemViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly,
                        "--");
                itemViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly,
                        "--");
            }
        }

        // This fill-in intent is merged into the daily list's click template, which the provider
        // sets.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("ADDRESS_NAME", addressName);
        fillInIntent.putExtra("ADDRESS_ID", addressId);
        itemViews.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillInIntent);
        return itemViews;
    }

    private ForecastItem toForecastItem(DataDay dataDay) {
        ForecastItem item = new ForecastItem();
        item.icon = dataDay.getIcon();
        // The day's time is in seconds; multiplying by 1000 gives the milliseconds that formatTime
        // receives.
        item.time = (dataDay.getTime() * 1000L);
        item.temperatureMin = dataDay.getTemperatureMin();
        item.temperatureMax = dataDay.getTemperatureMax();
        return item;
    }

    private void loadItems() {
        int position =
                WidgetDataCache.getAddressIndex(context, appWidgetId);
        Address address =
                locationResolver.resolveAddress(context, position, appWidgetId);
        WeatherEntity weatherModel = null;
        if (address != null) {
            String id = address.getGeometry().getLocation().getLat() + "," +
                    address.getGeometry().getLocation().getLng();
            weatherModel =
                    ApplicationModules.getInstance().getWeatherData(context, id);
        }
        // items is emptied before anything is collected, so a failed lookup still ends with
        // placeholders rather than stale days.
        items.clear();
        List<ForecastItem> collector = new ArrayList<>();
        if (weatherModel != null && address != null) {
            this.timeZoneId = weatherModel.getTimezone();
            this.addressName = address.getFormatted_address();
            // The page resets to 0 once its first index reaches the data size: with 8 days, page 1
            // starts at 5 and stays, while page 2 would start at 10 and wraps.
            if ((pageIndex - 1) * 5 >= weatherModel.getDaily().getData().size() ||
                    pageIndex * 5 >= weatherModel.getDaily().getData().size()) {
                pageIndex = 0;
            }

            int start = pageIndex * 5;
            int end = (pageIndex + 1) * 5;

            if (end >= weatherModel.getDaily().getData().size()) {
                // When the page would run past the data, the window slides back so it ends with
                // the last day, but never before the first. With 8 days on page 1,
                // start = 5 - (10 - 8) = 3, and days 3 to 7 are collected.
                start = Math.max(0, start - (end - weatherModel.getDaily().getData().size()));
            }
            for (int i = start; i <= end; i++) {
                // Page 0 collects indices 0 to 5 (six items), but getCount shows only the first
                // five.
                if (i < weatherModel.getDaily().getData().size()) {
                    collector.add(toForecastItem(weatherModel.getDaily().getData().get(i)));
                }
            }
        } else {
            // Six null placeholders fill the list, and paging restarts from the first page.
            pageIndex = 0;
            for (int i = 0; i <= 5; i++) {
                collector.add(null);
            }
        }
        items.addAll(collector);
    }

    @Override
    public void onDataSetChanged() {
        unitSystem = WeatherUtils.isFahrenheit(context) ? "F" : "C";
        // The id is removed as it is read, so each "next" request moves the list forward exactly
        // one page.
        if (WidgetDataCache.dailyNextWidgetIds.contains(String.valueOf(appWidgetId))) {
            WidgetDataCache.dailyNextWidgetIds.remove(String.valueOf(appWidgetId));
            pageIndex++;
        }
        loadItems();
    }

    @Override
    public void onDestroy() {
        //nothing
    }

    @Override
    public RemoteViews getLoadingView() {
        return itemViews;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Always five rows, whatever the length of items; getViewAt handles rows past its end.
     */
    @Override
    public int getCount() {
        return 5;
    }

    /**
     * Ids are positions, which matches hasStableIds returning true.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
