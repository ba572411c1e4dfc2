/*
 * Builds one dialog from either a day or an hour of forecast data. The title comes from the date
 * or time, and the body from a string resource filled with the summary, temperatures, humidity,
 * wind, UV index and moon phase, each formatted by WeatherUtils per the user's settings. The
 * fragment itself adds no view; showDetails opens the dialog directly on the given context.
 */
package com.torvavel.weather.forecast.app.fragments;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dailyforecast.weather.R;
import com.torvavel.weather.forecast.app.models.weather.DataDay;
import com.torvavel.weather.forecast.app.models.weather.DataHour;
import com.torvavel.weather.forecast.app.util.DateFormatHelper;
import com.torvavel.weather.forecast.app.util.WeatherUtils;

/** The details of one row of a detail list, an hour or a day, in a dialog of their own. */
public class DetailsFragment extends Fragment {

    /**
     * Input is in Fahrenheit and is converted only when the setting is Celsius, then rounded. For
     * example, 71.6 with Fahrenheit on gives "72°F".
     */
    private static String temperature(Context context, double fahrenheit) {
        boolean f = WeatherUtils.isFahrenheit(context);
        return Math.round(f ? fahrenheit : WeatherUtils.fahrenheitToCelsius(fahrenheit)) + (f ? "°F" : "°C");
    }

    /** Shows the day, or else the hour, at the place's offset from UTC. */
    public void showDetails(Context context, DataDay day, DataHour hour, int offsetMillis, String timeZoneId, String moonPhase) {
        String title;
        String body;
        // A day wins when both are given; otherwise hour must be non-null. The day's moon phase
        // comes from the day itself and the hour's from the moonPhase argument, and either must
        // parse as a number.
        if (day != null) {
            title = WeatherUtils.formatDay(day.getTime(), timeZoneId, context);
            // Humidity is a fraction, so 0.63 shows as 63.
            body = context.getString(R.string.lbl_day_details, WeatherUtils.translateSummary(day.getSummary(), context),
                    temperature(context, day.getTemperatureMax()), temperature(context, day.getTemperatureMin()),
                    Math.round(day.getHumidity() * 100), WeatherUtils.formatWindSpeed(context, day.getWindSpeed()),
                    WeatherUtils.formatUvIndex(context, day.getUvIndex()), WeatherUtils.formatMoonPhase(Double.parseDouble(day.getMoonPhase()), context));
        } else {
            // The hour's time is in seconds, so ×1000 gives milliseconds. It is placed by
            // offsetMillis, while the day's title uses timeZoneId.
            title = DateFormatHelper.formatWithPattern(hour.getTime() * 1000L, offsetMillis,
                    (WeatherUtils.is12HourFormat(context) ? "hh:mm a, " : "HH:mm, ") + WeatherUtils.getDatePattern(context));
            body = context.getString(R.string.lbl_hour_details, WeatherUtils.translateSummary(hour.getSummary(), context),
                    temperature(context, hour.getTemperature()), temperature(context, hour.getApparentTemperature()),
                    Math.round(hour.getHumidity() * 100), WeatherUtils.formatWindSpeed(context, hour.getWindSpeed()),
                    WeatherUtils.formatUvIndex(context, hour.getUvIndex()), WeatherUtils.formatMoonPhase(Double.parseDouble(moonPhase), context));
        }
        new AlertDialog.Builder(context).setTitle(title).setMessage(body).setPositiveButton(R.string.btn_ok, null).show();
    }
}
