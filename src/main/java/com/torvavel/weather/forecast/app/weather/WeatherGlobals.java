/*
 * Holds the feedback constants and three static notifiers, one for each Change kind the drawer's
 * settings report.
 */
package com.torvavel.weather.forecast.app.weather;

import com.torvavel.weather.forecast.app.weather.manager.WeatherNotifier;
import com.torvavel.weather.forecast.app.weather.manager.WeatherNotifier.Change;

/** The app's feedback address and name, and the drawer's notifiers. */
public class WeatherGlobals {
    public static final String WEATHER_EMAIL = "feedback@dailyforecast.example";
    /** The app's name as the feedback subject gives it, before its version. */
    public static final String WEATHER_SHARED_PREFS = "DailyWeather_";

    /**
     * Separate from AdsHolder.weatherCache even though both report TEMPERATURE, so each must be
     * updated on its own.
     */
    public static final WeatherNotifier temperatureUnitListener = new WeatherNotifier(Change.TEMPERATURE);
    public static final WeatherNotifier timeFormatListener = new WeatherNotifier(Change.TIME_FORMAT);
    public static final WeatherNotifier backgroundImageListener = new WeatherNotifier(Change.BACKGROUND);
}
