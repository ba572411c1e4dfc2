/*
 * Stores places, the country and famous cities in preferences through PreferenceHelper, as objects
 * or strings under fixed keys. Places are keyed by their coordinate strings, so saveAddress and
 * findAddress must get the strings in the same form.
 */
package com.torvavel.weather.forecast.app.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.FamousCity;
import com.torvavel.weather.forecast.app.models.GeoPlace;

import java.util.List;

/** Addresses the device found for coordinates, the device's country and the famous cities. */
public class AddressStore {
    private static final Gson GSON = new Gson();

    /**
     * Example: "12.3456" and "45.6789" give "GEO_PLACE_12.3456,45.6789"; strings are used as they
     * are, so "12.34560" makes a different key.
     */
    private static String key(String latitude, String longitude) {
        return "GEO_PLACE_" + latitude + "," + longitude;
    }

    public static void saveAddress(Context context, GeoPlace place) {
        // A second place with the same coordinates overwrites the first.
        PreferenceHelper.saveObjectSPR(place, key(place.latitude, place.longitude), context);
    }

    public static GeoPlace findAddress(Context context, String latitude, String longitude) {
        return (GeoPlace) PreferenceHelper.getObjectSPR(key(latitude, longitude), GeoPlace.class, context);
    }

    public static void saveCountry(Context context, String country) {
        // One value under KEY_COUNTRY, replaced on each call.
        PreferenceHelper.saveStringSPR("KEY_COUNTRY", country, context);
    }

    /** Keeps the cities of the JSON list; text that is not such a list is not kept. */
    public static void saveFamousCities(Context context, String json) {
        // The TypeToken keeps the element type, so Gson builds FamousCity objects; malformed text
        // makes Gson throw here, and this method does not catch it.
        List<FamousCity> cities = GSON.fromJson(json, new TypeToken<List<FamousCity>>() {
        }.getType());
        // Gson returns null for null input, and then nothing is written.
        if (cities != null) {
            PreferenceHelper.saveObjectSPR(cities, "KEY_FAMOUS_CITIES", context);
        }
    }
}
