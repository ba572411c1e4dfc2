/*
 * WeatherNotifier calls this for BACKGROUND and ALL sends; it takes no arguments.
 */
package com.torvavel.weather.forecast.app.weather.listeners.appearance;

/** Told when the background image is shown or hidden. */
public interface AppearanceListener {
    void onBackgroundChanged();
}
