/*
 * WeatherNotifier calls the first for TEMPERATURE, the second for MEASUREMENT, and both for ALL.
 */
package com.torvavel.weather.forecast.app.weather.listeners.unit;

/** Told when °F/°C, or the wind, pressure or precipitation unit changed. */
public interface UnitListener {
    void onTemperatureUnitChanged();

    void onMeasurementUnitChanged();
}
