/*
 * Callback that receives the RadarType of a clicked radar menu row.
 */
package com.torvavel.weather.forecast.app.radar.overlay;

import com.torvavel.weather.forecast.app.models.radar.RadarType;

public interface OnRadarTypeSelectedListener {
    void onRadarTypeSelected(RadarType radarItem);
}
