/*
 * WeatherNotifier calls this for WEATHER and ALL sends; it takes no arguments.
 */
package com.torvavel.weather.forecast.app.weather.listeners.data;

/** Told when a place's weather was fetched anew. */
public interface DataListener {
    void onWeatherUpdated();
}
