package com.torvavel.weather.forecast.app.util;

import android.content.Context;

import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and times at a place: the place is given by its offset from UTC in milliseconds, the
 * forecast's "offset" hours.
 */
public class DateFormatHelper {

    public static String formatWithPattern(long timeMillis, int offsetMillis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timeMillis + offsetMillis));
    }

    public static String formatNowWithPattern(int offsetMillis, String pattern) {
        return formatWithPattern(System.currentTimeMillis(), offsetMillis, pattern);
    }

    /** The date in the format the user chose (WeatherUtils.getDatePattern). */
    public static String formatWithLocaleStyle(long timeMillis, int offsetMillis, Context context) {
        return formatWithPattern(timeMillis, offsetMillis, WeatherUtils.getDatePattern(context));
    }

    /** The forecast's offset hours in milliseconds; 0 when it has none that parses. */
    public static int getOffsetMillis(WeatherEntity weatherEntity) {
        try {
            return (int) (Float.parseFloat(weatherEntity.getOffset()) * 3600 * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
