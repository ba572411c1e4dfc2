/*
 * Turns JSON into an object with one shared Gson, returning null rather than throwing.
 */
package com.torvavel.weather.forecast.app.util;

import com.google.gson.Gson;

/** Gson in one place: JSON text to an object, null when the text doesn't parse. */
public class JsonHelper {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        // Any exception, malformed text included, gives null, as does null input.
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
