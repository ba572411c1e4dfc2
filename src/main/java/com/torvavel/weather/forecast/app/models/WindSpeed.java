/*
 * Enum of wind speed units, each constant carrying a string equal to its name. getList passes
 * every constant, in declaration order, through WeatherUtils.getUnitLabel, so list positions line
 * up with ordinal(). AppSettings uses Kmh.toString() as its default.
 */
package com.torvavel.weather.forecast.app.models;

import android.content.Context;

import com.torvavel.weather.forecast.app.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum WindSpeed {
    Mph("Mph"),
    Kmh("Kmh"),
    Ms("Ms"),
    Knot("Knot"),
    Fts("Fts");

    protected String value;

    public String getValue() {
        return value;
    }

    WindSpeed(String in) {
        value = in;
    }

    public static List<String> getList(Context context) {
        List<String> values = new ArrayList<>();
        WindSpeed[] wins = WindSpeed.values();
        for (WindSpeed w : wins) {
            values.add(WeatherUtils.getUnitLabel(context, w));
        }
        return values;
    }
}
