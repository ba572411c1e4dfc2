package com.torvavel.weather.forecast.app.util;

import com.dailyforecast.weather.R;

/** The background picture for the weather the server's icon code names. */
public class IconUtils {

    /**
     * Codes are matched exactly and with case; any other code gets bg1.
     */
    public static int getBackgroundResource(String icon) {
        // Must come before the switch, which throws NullPointerException on a null string; null
        // gives the same picture as an unknown code.
        if (icon == null) {
            return R.drawable.bg1;
        }
        switch (icon) {
            // Clear and partly cloudy share one picture per time of day.
            case "clear-day":
            case "partly-cloudy-day":
                return R.drawable.bg_clear_day;
            case "clear-night":
            case "partly-cloudy-night":
                return R.drawable.bg_clear_night;
            case "rain":
            case "sleet":
                return R.drawable.bg_rain;
            case "snow":
                return R.drawable.bg_snow;
            case "cloudy":
            case "fog":
            case "wind":
                return R.drawable.bg_cloudy;
            default:
                return R.drawable.bg1;
        }
    }
}
