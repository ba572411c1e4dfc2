/*
 * WeatherNotifier calls each method for its own change kind, and both for ALL.
 */
package com.torvavel.weather.forecast.app.weather.listeners.format;

/** Told when the date format or the 12/24-hour clock changed. */
public interface FormatListener {
    void onDateFormatChanged();

    void onTimeFormatChanged();
}
