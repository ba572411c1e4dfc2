package com.torvavel.weather.forecast.app.weather.listener.refresh;

/** A screen that shows refreshed weather; the notifiers keep such screens. */
public interface RefreshListener {
}
