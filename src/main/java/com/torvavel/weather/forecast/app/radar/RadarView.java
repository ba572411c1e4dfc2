/*
 * Contract the presenter calls back into: loaded settings, the address text and, through
 * RadarTypeListener, type selection.
 */
package com.torvavel.weather.forecast.app.radar;

import com.torvavel.weather.forecast.app.base.MvpView;
import com.torvavel.weather.forecast.app.models.AppSettings;

public interface RadarView extends MvpView, RadarTypeListener {

    void onSettingsLoaded(AppSettings appSettings);

    void showAddress(String address);
}
