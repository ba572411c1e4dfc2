/*
 * Maps a layer key, in any letter case or unknown, to its list entry, overlay id and unit.
 * getOverlayLayer turns the key into its canonical form, and getMetric picks the unit from the
 * preferences the weather screens read. getExtraParams then turns that unit into a query suffix
 * for the map page.
 */
package com.torvavel.weather.forecast.app.util.radar;

import android.content.Context;
import android.net.Uri;

import com.torvavel.weather.forecast.app.models.Precipitation;
import com.torvavel.weather.forecast.app.models.Pressure;
import com.torvavel.weather.forecast.app.models.WindSpeed;
import com.torvavel.weather.forecast.app.models.radar.RadarType;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.utility.SharedPreference;

/**
 * The radar map's layers: a type's overlay on the map, the unit it is drawn in (the user's), and
 * its title. A type that is not known, or none, stands for the default type.
 */
public class RadarUtils {
    /** The first of RadarTypeRepository's types. */
    public static final String defaultType = "radar";

    private static RadarType find(Context context, String type) {
        for (RadarType radarType : RadarTypeRepository.getRadarTypes(context)) {
            // Matching ignores case and a null type matches nothing, so an unknown type gets the
            // first entry, the radar layer; the list is built a second time for that fallback.
            if (radarType.type.equalsIgnoreCase(type)) {
                return radarType;
            }
        }
        return RadarTypeRepository.getRadarTypes(context).get(0);
    }

    public static String getTypeTitle(Context context, String type) {
        return find(context, type).title;
    }

    /** The map's overlay id of the type: the type's own key. */
    public static String getOverlayLayer(String type) {
        // Returns the canonical lower-case key, so "WIND" gives "wind" and null or an unknown key
        // gives the radar layer.
        for (String known : RadarTypeRepository.TYPES) {
            if (known.equalsIgnoreCase(type)) {
                return known;
            }
        }
        return defaultType;
    }

    /** The unit the layer is drawn in, in the user's units; "" for a layer without one. */
    public static String getMetric(Context context, String type) {
        switch (getOverlayLayer(type)) {
            case "temp":
                // Parsed the same way as in isFahrenheit, so an unset flag gives °C.
                return WeatherUtils.isFahrenheit(context) ? "°F" : "°C";
            case "wind":
                // These fallbacks match prepareFirstRun's defaults, so an unset unit gets the km,
                // mbar or mm label.
                return WeatherUtils.getUnitLabel(context, WindSpeed.valueOf(
                        SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())));
            case "pressure":
                return WeatherUtils.getUnitLabel(context, Pressure.valueOf(
                        SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())));
            case "rain":
                return WeatherUtils.getUnitLabel(context, Precipitation.valueOf(
                        SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString())));
            // The radar and clouds layers have no unit.
            default:
                return "";
        }
    }

    /** The map page's query for the layer's unit: "" or "&metric=...". */
    public static String getExtraParams(Context context, String type) {
        String metric = getMetric(context, type);
        // Percent-encoding keeps a unit such as °C as one query value; the leading '&' means this
        // must follow a query that already has a parameter.
        return metric.isEmpty() ? "" : "&metric=" + Uri.encode(metric);
    }
}
