/*
 * A single callback with no arguments; WeatherNotifier calls it for ADDRESS and ALL sends.
 */
package com.torvavel.weather.forecast.app.weather.listeners.address;

/** Told when the places the screens show have changed. */
public interface AddressListener {
    void onAddressChanged();
}
