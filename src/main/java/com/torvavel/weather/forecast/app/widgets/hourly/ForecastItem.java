/*
 * A plain mutable holder filled field by field; nothing is checked or defaulted beyond Java's zero
 * and null.
 */
package com.torvavel.weather.forecast.app.widgets.hourly;

/** One row of a widget's list: an hour or a day. */
public class ForecastItem {
    public String icon;
    /** The hour's or day's start, in milliseconds. */
    public long time;
    public double temperature;
    public double temperatureMax;
    public double temperatureMin;
}
