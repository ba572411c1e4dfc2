/*
 * Callback that delivers the radar type a user picks; RadarView inherits it.
 */
package com.torvavel.weather.forecast.app.radar;

import com.torvavel.weather.forecast.app.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType type);
}
