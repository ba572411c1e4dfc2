/*
 * Enum with one constant, WEATHER_NEWS_STATUS_CHANGED, usable as an event tag.
 */
package com.torvavel.weather.forecast.app.models;

public enum Event {
    WEATHER_NEWS_STATUS_CHANGED,
}
