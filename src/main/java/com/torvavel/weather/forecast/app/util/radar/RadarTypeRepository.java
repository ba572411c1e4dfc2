/*
 * Builds the radar map's layer list from four parallel arrays, where index i of each array
 * describes the same layer. RadarUtils reads TYPES directly and falls back to this list's first
 * entry.
 */
package com.torvavel.weather.forecast.app.util.radar;

import android.content.Context;

import com.dailyforecast.weather.R;
import com.torvavel.weather.forecast.app.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

/** The radar map's layers, in the menu's order; the first is the default. */
public class RadarTypeRepository {
    /**
     * Package-private so RadarUtils can match keys without building the list; all four arrays must
     * keep the same length and order.
     */
    static final String[] TYPES = {"radar", "rain", "wind", "temp", "clouds", "pressure"};
    private static final int[] TITLES = {R.string.radar_type_radar, R.string.radar_type_rain, R.string.radar_type_wind,
            R.string.radar_type_temp, R.string.radar_type_clouds, R.string.radar_type_pressure};
    private static final int[] ICONS = {R.drawable.ic_radar_radar, R.drawable.ic_radar_rain, R.drawable.ic_radar_wind,
            R.drawable.ic_radar_temp, R.drawable.ic_radar_clouds, R.drawable.ic_radar_pressure};
    private static final int[] ICONS_ACTIVE = {R.drawable.ic_radar_radar_active, R.drawable.ic_radar_rain_active,
            R.drawable.ic_radar_wind_active, R.drawable.ic_radar_temp_active, R.drawable.ic_radar_clouds_active,
            R.drawable.ic_radar_pressure_active};

    public static List<RadarType> getRadarTypes(Context context) {
        // Builds a new list on each call, with titles in the context's language.
        List<RadarType> types = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) {
            types.add(new RadarType(TYPES[i], context.getString(TITLES[i]), ICONS[i], ICONS_ACTIVE[i]));
        }
        return types;
    }
}
