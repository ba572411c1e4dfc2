/*
 * Formats instants for a place by shifting them by the place's UTC offset and formatting the
 * result as UTC. getOffsetMillis turns the forecast's offset text into the millisecond offset that
 * the other methods take.
 */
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

    /**
     * Adding the offset and formatting in UTC shows the place's wall clock: time 0 with offset
     * 7200000 and pattern "HH:mm" gives "02:00". A new formatter each call.
     */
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
        // The date pattern comes from WeatherUtils on every call, so a changed setting applies at
        // once.
        return formatWithPattern(timeMillis, offsetMillis, WeatherUtils.getDatePattern(context));
    }

    /** The forecast's offset hours in milliseconds; 0 when it has none that parses. */
    public static int getOffsetMillis(WeatherEntity weatherEntity) {
        try {
            // "5.5" gives 5.5 × 3600 × 1000 = 19800000; a null or unparsable offset throws and
            // falls to 0, which formats as UTC.
            return (int) (Float.parseFloat(weatherEntity.getOffset()) * 3600 * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Today's weekday and date on the device, in the user's date format. */
    public static String formatCurrentDay(Context context) {
        return WeatherUtils.formatTime(System.currentTimeMillis(), "EEEE, " + WeatherUtils.getDatePattern(context));
    }

    /** Today's weekday and date at the place, in the user's date format. */
    public static String formatDayAndDate(Context context, int offsetMillis) {
        // "EEE" gives the short weekday name, where formatCurrentDay uses the full name with
        // "EEEE".
        return formatNowWithPattern(offsetMillis, "EEE, " + WeatherUtils.getDatePattern(context));
    }

    /** The date in the user's format in the zone. */
    public static String formatInTimeZone(Context context, long timeMillis, String timeZoneId) {
        // Takes a zone id instead of a millisecond offset.
        return WeatherUtils.formatTime(timeMillis, timeZoneId, WeatherUtils.getDatePattern(context));
    }
}
