/*
 * Takes the weather fragment at construction and keeps it in a final field for the presenter's
 * whole life.
 */
package com.torvavel.weather.forecast.app.weather.presenter;

import com.torvavel.weather.forecast.app.fragments.BaseWeatherFragment;

/** Holds the weather screen it serves. */
public class WeatherPresenter {
    private final BaseWeatherFragment fragment;

    public WeatherPresenter(BaseWeatherFragment fragment) {
        this.fragment = fragment;
    }
}
