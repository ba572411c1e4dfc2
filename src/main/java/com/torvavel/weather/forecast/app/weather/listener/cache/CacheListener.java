package com.torvavel.weather.forecast.app.weather.listener.cache;

/** A screen that shows cached weather; the notifiers keep such screens. */
public interface CacheListener {
}
