/*
 * Keeps app data in three private shared-preference files, "weather_data", "hourly_weather_data"
 * and "search_history", each value stored as Gson JSON under its own key and parsed back on read.
 * The place list and the current place come from the default preferences through PreferenceHelper
 * and Preference. One lazily made instance owns the Gson and a main-thread Handler, while the
 * static methods need no instance. searchLocal scans the stored searches on the caller's thread
 * and posts its result to the main thread.
 */
package com.torvavel.weather.forecast.app.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.dailyforecast.weather.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvavel.weather.forecast.app.models.FamousCity;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.Location.Geometry;
import com.torvavel.weather.forecast.app.models.Location.Location;
import com.torvavel.weather.forecast.app.models.search.SearchAddress;
import com.torvavel.weather.forecast.app.models.search.SearchAddressEntity;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.util.WeatherUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The places the pages show, and what the app keeps about them: each place's forecast under its
 * "lat,lng" key, one day's hours under that day's time, the searches made and the famous cities.
 */
public class ApplicationModules {
    /** The flag that marks the current place's weather as changed. */
    public static final String IS_NEED_UPDATE_CURRENT = "IS_NEED_UPDATE_CURRENT";
    /**
     * One day in seconds, compared against the Unix-second time at the end of each hourly key.
     */
    private static final long HOURLY_KEEP_SECONDS = 24 * 3600;
    private static ApplicationModules instance;
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface SearchCallback {
        void onSearchResult(String query, List<Address> addresses);
    }

    /**
     * synchronized so that two threads making the first call at once can't each build an instance.
     */
    public static synchronized ApplicationModules getInstance() {
        if (instance == null) {
            instance = new ApplicationModules();
        }
        return instance;
    }

    /** The current place, found by GPS or the network address, or null before one is found. */
    public static Address getCurrentAddress(Context context) {
        // Parsed anew from JSON on every call. It is null when nothing is stored under the key or
        // the value doesn't parse.
        Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, context);
        if (address != null) {
            address.isCurrentAddress = true;
        }
        return address;
    }

    /**
     * The places the pages show: with current location on, the current place first (an entry
     * without coordinates until it is found), then the saved places.
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> addresses = new ArrayList<>();
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            Address current = getCurrentAddress(context);
            if (current == null) {
                current = new Address(context.getString(R.string.txt_current_location), false);
                current.isCurrentAddress = true;
            }
            addresses.add(current);
        }
        List<Address> saved = Preference.getAddressList(context);
        if (saved != null) {
            addresses.addAll(saved);
        }
        return addresses;
    }

    private SharedPreferences store(Context context, String name) {
        // Uses the application context so the preference object holds no Activity, and
        // MODE_PRIVATE keeps the file to this app.
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public WeatherEntity getWeatherData(Context context, String key) {
        return WeatherUtils.parseWeatherEntity(store(context, "weather_data").getString(key, null));
    }

    public void saveWeatherData(Context context, String key, WeatherEntity weatherEntity) {
        // apply writes to disk in the background, but reads through the same preferences see the
        // new value at once.
        store(context, "weather_data").edit().putString(key, gson.toJson(weatherEntity)).apply();
    }

    /** One place's hours of the day that starts at the time (Unix seconds), kept as "lat,lng,time". */
    public WeatherEntity getHourlyWeatherData(Context context, String key) {
        return WeatherUtils.parseWeatherEntity(store(context, "hourly_weather_data").getString(key, null));
    }

    public void saveHourlyWeatherData(Context context, String key, WeatherEntity weatherEntity) {
        store(context, "hourly_weather_data").edit().putString(key, gson.toJson(weatherEntity)).apply();
    }

    /** Drops the days' hours of days that ended more than a day ago. */
    public void clearOldDataOfHourlyWeather(Context context) {
        SharedPreferences hourly = store(context, "hourly_weather_data");
        long now = System.currentTimeMillis() / 1000;
        SharedPreferences.Editor editor = hourly.edit();
        // Removals go to the editor, not to the map being walked, and all take effect together at
        // apply.
        for (String key : hourly.getAll().keySet()) {
            try {
                // The time is the text after the last comma; with no comma, lastIndexOf gives -1
                // and the whole key is parsed. A key with time t is kept while t >= now - 86400.
                // At now = 200000, t = 100000 is dropped because 100000 < 113600.
                if (Long.parseLong(key.substring(key.lastIndexOf(',') + 1)) < now - HOURLY_KEEP_SECONDS) {
                    editor.remove(key);
                }
            } catch (NumberFormatException e) {
                // A key whose tail isn't a number is dropped as well.
                editor.remove(key);
            }
        }
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public List<FamousCity> getFamousCities(Context context) {
        // The TypeToken subclass carries the element type, so Gson builds FamousCity objects. The
        // result is null when none are stored.
        return (List<FamousCity>) PreferenceHelper.getObjectSPR("KEY_FAMOUS_CITIES",
                new TypeToken<ArrayList<FamousCity>>() {
                }.getType(), context);
    }

    public void saveAddressSearched(Context context, SearchAddress searchAddress) {
        // There is one entry per search key, so a later search with the same key replaces the
        // earlier one.
        store(context, "search_history").edit().putString(searchAddress.key, gson.toJson(searchAddress)).apply();
    }

    /**
     * The places earlier searches found whose search began with the text or whose name holds it,
     * each once, handed to the callback on the main thread.
     */
    public void searchLocal(Context context, String query, SearchCallback callback) {
        // The query and each name go through the same toSearchKey, so they compare in one form.
        String key = WeatherUtils.toSearchKey(query);
        // Keyed by name, so a place found by several searches appears once. A repeated name
        // replaces the address but keeps its first position.
        Map<String, Address> found = new LinkedHashMap<>();
        for (Object json : store(context, "search_history").getAll().values()) {
            SearchAddress search = gson.fromJson(String.valueOf(json), SearchAddress.class);
            if (search == null || search.results == null) {
                continue;
            }
            // When the stored search's key starts with the query's key, every result of that
            // search is taken, whatever its name.
            boolean keyMatches = search.key != null && search.key.startsWith(key);
            for (SearchAddressEntity entity : search.results) {
                // A missing name becomes empty, so toSearchKey below isn't given null.
                String name = entity.address_name == null ? "" : entity.address_name;
                if (keyMatches || WeatherUtils.toSearchKey(name).contains(key)) {
                    Address address = new Address(name, false);
                    address.setGeometry(new Geometry(new Location(entity.latitude, entity.longitude)));
                    found.put(name, address);
                }
            }
        }
        List<Address> addresses = new ArrayList<>(found.values());
        // The list is built before posting. The callback runs later on the main thread and gets
        // the original query text.
        mainHandler.post(() -> callback.onSearchResult(query, addresses));
    }
}
