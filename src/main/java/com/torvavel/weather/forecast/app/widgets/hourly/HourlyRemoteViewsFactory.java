/*
 * Supplies the rows of an hourly forecast widget list, one page of five hours at a time, for the
 * widget id read from the launching intent. loadItems resolves the widget's address and reads
 * stored weather for its coordinates, then copies one page of hourly entries into items, or fills
 * null placeholders when the address or weather is missing; getViewAt turns each entry into a row.
 * onDataSetChanged rereads the unit and clock preferences and moves dayIndex forward one page when
 * the widget id is queued in WidgetDataCache.hourlyNextWidgetIds. utcOffset, addressName and
 * addressId are set by loadItems and reused in getViewAt for the time text and click extras.
 */
package com.torvavel.weather.forecast.app.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.torvavel.weather.forecast.app.util.DateFormatHelper;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.weather.DataHour;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.widgets.LocationResolver;
import com.torvavel.weather.forecast.app.widgets.WidgetDataCache;
import com.dailyforecast.weather.R;

import java.util.ArrayList;
import java.util.List;

public class HourlyRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;

    /**
     * Read once from the intent; INVALID_APPWIDGET_ID is kept when the extra is absent.
     */
    private volatile int appWidgetId;
    /**
     * Holds the last location key, which loadItems compares with the resolved address to reset
     * paging when the location changes.
     */
    private volatile String addressId = "";

    private volatile String addressName = "";
    /**
     * Milliseconds applied when formatting hour times; stays 0 until a stored offset parses.
     */
    private volatile int utcOffset = 0;
    private volatile String temperatureUnit = "C";
    private volatile String timeFormat = "12h";

    private volatile List<ForecastItem> items = new ArrayList<>();
    private RemoteViews loadingView;

    private LocationResolver locationResolver;
    /**
     * Zero-based page of five hours; the shown range starts at dayIndex * 5.
     */
    private int dayIndex = 0;

    public HourlyRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        appWidgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
        );
        addressId = WidgetDataCache.getAddressId(context, appWidgetId);
        // Preferences are stored as strings, so anything but "true", including a missing value,
        // gives 24h here and Celsius below.
        timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context)) ? "12h" : "24h";
        temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)) ? "F" : "C";
        locationResolver = new LocationResolver();
    }

    @Override
    public void onCreate() {
        // Loads the first page right away so rows are ready before the first getViewAt call.
        loadItems();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onDataSetChanged() {
        timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context)) ? "12h" : "24h";
        temperatureUnit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)) ? "F" : "C";

        // Ids are stored as strings; removing the id makes each queued request advance the page
        // only once.
        if (WidgetDataCache.hourlyNextWidgetIds.contains(String.valueOf(appWidgetId))) {
            WidgetDataCache.hourlyNextWidgetIds.remove(String.valueOf(appWidgetId));
            dayIndex = dayIndex + 1;
        }
        loadItems();
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {

        // A fresh RemoteViews is built for each row, and the last one built is also what
        // getLoadingView returns.
        loadingView = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_item);
        if (WidgetDataCache.isS8Device(context)) {
            loadingView = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_item_s8);
        }

        // Positions past the loaded items keep the layout's default content.
        if (position <= (items.size() - 1)) {
            ForecastItem item = items.get(position);
            if (item != null) {
                loadingView.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherUtils.getWeatherIconRes(item.icon));
                // Stored temperatures are in Fahrenheit and are converted only for Celsius, so
                // 68.0 becomes 20.
                if (temperatureUnit.equals("C")) {
                    loadingView.setTextViewText(
                            R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(item.temperatureMax)))
                    );
                } else {
                    loadingView.setTextViewText(
                            R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(Math.round(item.temperatureMax))
                    );
                }

                if (timeFormat.equals("12h")) {
                    loadingView.setTextViewText(
                            R.id.tv_day_item_widget_hourly,
                            DateFormatHelper.formatWithPattern(item.time, utcOffset, "hh:mm a")
                    );
                } else {
                    loadingView.setTextViewText(
                            R.id.tv_day_item_widget_hourly,
                            DateFormatHelper.formatWithPattern(item.time, utcOffset, "HH:mm")
                    );
                }

            } else {
                // A null item is a placeholder from fillPlaceholders and is shown as dashes with
                // no icon.
                loadingView.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                loadingView.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                loadingView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
            }
        }

        // Each row's fill-in intent carries the address name and location key, which are merged
        // into the collection's click template when the row is tapped.
        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("ADDRESS_NAME", addressName);
        fillInIntent.putExtra("ADDRESS_ID", addressId);
        loadingView.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillInIntent);

        return loadingView;
    }

    /**
     * An hourly entry has a single reading, so it is copied into temperatureMax, which getViewAt
     * displays. Time arrives in seconds, so 3600 becomes 3,600,000 ms.
     */
    private ForecastItem toHourItem(DataHour hour) {
        ForecastItem item = new ForecastItem();
        item.icon = hour.getIcon();
        item.time = hour.getTime() * 1000L;
        item.temperature = hour.getTemperature();
        item.temperatureMax = hour.getTemperature();
        return item;
    }

    private void loadItems() {
        // The address is looked up by the index stored for this widget; a null result means no
        // address is available.
        int id = WidgetDataCache.getAddressIndex(context, appWidgetId);
        Address address = locationResolver.resolveAddress(context, id, appWidgetId);
        // items is emptied first and refilled only at the end, either from pageItems or by
        // fillPlaceholders.
        items.clear();

        List<ForecastItem> pageItems = new ArrayList<>();
        if (address == null) {
            fillPlaceholders();
        } else {
            String locationKey = WeatherUtils.buildLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            if (!addressId.equals(locationKey)) {
                dayIndex = 0;
            }
            addressId = locationKey;
            String latlng = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
            WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(context, latlng);
            if (weather != null) {
                try {
                    // The offset arrives as hours in text, so "5.5" gives 19,800,000 ms; an
                    // unparsable value leaves the previous offset in place.
                    utcOffset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
                } catch (NumberFormatException ex) {
                }

                addressName = address.getFormatted_address();

                // Pages through the hourly data five entries at a time, wrapping to the first page
                if (((dayIndex - 1) * 5) >= weather.getHourly().getData().size() || (dayIndex * 5) >= weather.getHourly().getData().size()) {
                    // With 48 entries, dayIndex 10 gives 50 >= 48, so paging starts over at page
                    // 0.
                    dayIndex = 0;
                }
                int fromIndex = dayIndex * 5;
                int toIndex = (dayIndex + 1) * 5;
                if (toIndex >= weather.getHourly().getData().size()) {
                    // The last page is shifted back so it ends with the last entry, but never before
                    // the first. With 48 entries and dayIndex 9, the range is 45 to 50, so from
                    // becomes 45 - (50 - 48) = 43 and the loop adds 43 to 47.
                    fromIndex = Math.max(0, fromIndex - (toIndex - weather.getHourly().getData().size()));
                }
                // Bounds are inclusive and entries at size or later are skipped. A full page
                // therefore holds six items (0 to 5 on page 0), of which getCount shows five.
                for (int i = fromIndex; i <= toIndex; i += 1) {
                    if (i < weather.getHourly().getData().size()) {
                        pageItems.add(toHourItem(weather.getHourly().getData().get(i)));
                    }
                }
            } else {
                fillPlaceholders();
            }
        }
        items.addAll(pageItems);
    }

    /**
     * Resets paging and queues six nulls, one more than getCount shows, so getViewAt renders
     * dashes for every row.
     */
    public void fillPlaceholders() {
        dayIndex = 0;
        for (int i = 0; i <= 5; i++) {
            items.add(null);
        }
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returns whichever row view getViewAt built last, or null before any row has been built.
        return loadingView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
