/*
 * Enum of precipitation units, each constant carrying its own short string. getList passes every
 * constant, in declaration order, through WeatherUtils.getUnitLabel for the given Context. As a
 * result, list positions line up with ordinal().
 */
package com.torvavel.weather.forecast.app.models;

import android.content.Context;

import com.torvavel.weather.forecast.app.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Precipitation {
    mm("mm"),
    in("in");
    protected String value;

    public String getValue() {
        return value;
    }

    Precipitation(String in) {
        value = in;
    }

    public static List<String> getList(Context context) {
        List<String> values = new ArrayList<>();
        Precipitation[] pre = Precipitation.values();
        for (Precipitation p : pre) {
            values.add(WeatherUtils.getUnitLabel(context, p));
        }
        return values;
    }
}
