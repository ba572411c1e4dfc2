package com.torvavel.weather.forecast.app.weather.listeners.settings;

/** A screen that shows the user's settings; the notifiers keep such screens. */
public interface SettingsListener {
}
