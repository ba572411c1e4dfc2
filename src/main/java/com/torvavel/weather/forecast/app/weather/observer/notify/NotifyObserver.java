/*
 * onSettingsChanged follows every send except ADDRESS and WEATHER; onNotificationChanged follows
 * only ALL.
 */
package com.torvavel.weather.forecast.app.weather.observer.notify;

/** Told of a change to the settings: the units and formats, and everything at once. */
public interface NotifyObserver {
    void onSettingsChanged();

    void onNotificationChanged();
}
