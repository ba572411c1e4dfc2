/*
 * WeatherNotifier calls onDataChanged for WEATHER and ALL sends.
 */
package com.torvavel.weather.forecast.app.weather.observer.cache;

/** Told when a place's weather was fetched anew. */
public interface CacheObserver {
    void onDataChanged();
}
