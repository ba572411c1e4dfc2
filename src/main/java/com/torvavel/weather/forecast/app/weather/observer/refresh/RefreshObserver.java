/*
 * WeatherNotifier calls onDataRefreshed for ADDRESS and ALL sends.
 */
package com.torvavel.weather.forecast.app.weather.observer.refresh;

/** Told when the places to show changed, so their weather is shown anew. */
public interface RefreshObserver {
    void onDataRefreshed();
}
