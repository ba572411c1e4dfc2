/*
 * Maps a widget to a saved place by index and steps it through the places. resolveAddress wraps
 * the index into the place list and stores both the index and the place's key for the widget in
 * WidgetDataCache; loadWeatherEntity looks up stored weather by that key. nextAddress and
 * previousAddress read the stored index and step it by one. They then resolve the neighbouring
 * place, redraw the widget through a new instance of its provider, and ask for a refresh.
 */
package com.torvavel.weather.forecast.app.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.widgets.base.BaseWidgetProvider;
import com.utility.DebugLog;

import java.util.List;

/** A widget's place and its weather, and turning a widget to the next or previous place. */
public class LocationResolver {

    /**
     * The place at the index in the place list (wrapping round), kept as the widget's place; null
     * when no place is saved.
     */
    public Address resolveAddress(Context context, int index, int widgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (addresses.isEmpty()) {
            return null;
        }
        // floorMod keeps steps past either end in range. With 3 places, -1 becomes 2 and 3 becomes
        // 0, so "previous" from the first place reaches the last.
        int at = Math.floorMod(index, addresses.size());
        Address address = addresses.get(at);
        // A place lacking a geometry or a location gets no coordinate key.
        String key = address.getGeometry() == null || address.getGeometry().getLocation() == null ? ""
                : WeatherUtils.buildLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
        // The wrapped index is saved, not the raw one, so the next step starts from a valid
        // position.
        WidgetDataCache.saveAddress(context, widgetId, at, key);
        return address;
    }

    public WeatherEntity loadWeatherEntity(Context context, String key) {
        return ApplicationModules.getInstance().getWeatherData(context, key);
    }

    public void nextAddress(Context context, int widgetId, Class provider) {
        // A widget with no saved index reads as 0, so with two or more places the first "next"
        // shows the second place.
        moveTo(context, widgetId, provider, WidgetDataCache.getAddressIndex(context, widgetId) + 1);
    }

    public void previousAddress(Context context, int widgetId, Class provider) {
        moveTo(context, widgetId, provider, WidgetDataCache.getAddressIndex(context, widgetId) - 1);
    }

    private void moveTo(Context context, int widgetId, Class provider, int index) {
        // The returned place is not used. With no saved places nothing is stored, and the provider
        // still redraws.
        resolveAddress(context, index, widgetId);
        // The provider class must be a BaseWidgetProvider with a public no-argument constructor. A
        // reflective failure is logged, and the refresh below still runs.
        try {
            ((BaseWidgetProvider) provider.newInstance()).onUpdate(context, AppWidgetManager.getInstance(context), new int[]{widgetId});
        } catch (ReflectiveOperationException e) {
            DebugLog.loge(e);
        }
        WeatherUtils.refreshWidget(context, widgetId);
    }
}
