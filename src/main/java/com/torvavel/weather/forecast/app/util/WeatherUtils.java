package com.torvavel.weather.forecast.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.util.Base64;

import com.dailyforecast.weather.R;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.Precipitation;
import com.torvavel.weather.forecast.app.models.Pressure;
import com.torvavel.weather.forecast.app.models.WindSpeed;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.utility.SharedPreference;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Units, formats, icons and texts for the weather the server answers (US units: °F, mph, inches,
 * hPa), the server protocol's codec, and the device checks the screens share.
 */
public class WeatherUtils {

    // ---- server protocol: the request parameter and the answer travel as URL-safe Base64 ----

    public static String encodeParam(String plain) {
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** The answer's text, or null when the body is not an answer of the server. */
    public static String decodeResponse(String response) {
        if (response == null) {
            return null;
        }
        try {
            return new String(Base64.decode(response.trim(), Base64.URL_SAFE), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String encodeUrl(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** The text of an asset file, or null when it can't be read. */
    public static String readAsset(Context context, String name) {
        try (java.io.InputStream in = context.getAssets().open(name)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    public static WeatherEntity parseWeatherEntity(String json) {
        return JsonHelper.fromJson(json, WeatherEntity.class);
    }

    /** The key a place's weather is kept under: "lat,lng". */
    public static String buildLocationKey(double lat, double lng) {
        return lat + "," + lng;
    }

    /** The key a search is kept under: lower case, single spaces. */
    public static String toSearchKey(String query) {
        return query.trim().replaceAll("\\s+", " ").toLowerCase(Locale.US);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- the user's units ----

    public static boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public static boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double toKmh(double mph) {
        return mph * 1.609344;
    }

    public static double toMs(double mph) {
        return mph * 0.44704;
    }

    public static double toKnot(double mph) {
        return mph * 0.868976;
    }

    public static double toFts(double mph) {
        return mph * 1.466667;
    }

    public static double toMm(double inches) {
        return inches * 25.4;
    }

    public static double toMmHg(double hPa) {
        return hPa * 0.750062;
    }

    public static double toInHg(double hPa) {
        return hPa * 0.02953;
    }

    public static String getUnitLabel(Context context, WindSpeed unit) {
        switch (unit) {
            case Mph:
                return context.getString(R.string.distance_mi);
            case Ms:
                return context.getString(R.string.distance_ms);
            case Knot:
                return context.getString(R.string.distance_knot);
            case Fts:
                return context.getString(R.string.distance_fts);
            default:
                return context.getString(R.string.distance_km);
        }
    }

    public static String getUnitLabel(Context context, Pressure unit) {
        switch (unit) {
            case mmHg:
                return context.getString(R.string.unit_mmHg);
            case inHg:
                return context.getString(R.string.unit_inHg);
            case hPa:
                return context.getString(R.string.unit_hPa);
            default:
                return context.getString(R.string.unit_mbar);
        }
    }

    public static String getUnitLabel(Context context, Precipitation unit) {
        return context.getString(unit == Precipitation.in ? R.string.unit_in : R.string.unit_mm);
    }

    /** A wind speed in mph shown rounded in the chosen unit (km/h until one is chosen). */
    public static String formatWindSpeed(Context context, double mph) {
        WindSpeed unit = WindSpeed.valueOf(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()));
        double value;
        switch (unit) {
            case Mph:
                value = mph;
                break;
            case Ms:
                value = toMs(mph);
                break;
            case Knot:
                value = toKnot(mph);
                break;
            case Fts:
                value = toFts(mph);
                break;
            default:
                value = toKmh(mph);
        }
        return Math.round(value) + " " + getUnitLabel(context, unit);
    }

    /** The compass point (of eight) the wind blows from, for a bearing in degrees. */
    public static String getWindDirection(double bearing, Context context) {
        String[] points = context.getResources().getStringArray(R.array.wind_directions);
        int index = (int) Math.round((((bearing % 360) + 360) % 360) / 45.0) % 8;
        return points[index];
    }

    /** The UV index with its level: low, moderate, high, very high or extreme. */
    public static String formatUvIndex(Context context, double uvIndex) {
        String[] levels = context.getResources().getStringArray(R.array.uv_levels);
        int uv = (int) Math.round(uvIndex);
        int level = uv <= 2 ? 0 : uv <= 5 ? 1 : uv <= 7 ? 2 : uv <= 10 ? 3 : 4;
        return uv + " (" + levels[level] + ")";
    }

    private static int moonPhaseIndex(double phase) {
        return (int) Math.round((((phase % 1) + 1) % 1) * 8) % 8;
    }

    /** The name of the moon phase for a fraction of the lunation (0 new, 0.5 full). */
    public static String formatMoonPhase(double phase, Context context) {
        return context.getResources().getStringArray(R.array.moon_phases)[moonPhaseIndex(phase)];
    }

    private static final int[] MOON_ICONS = {R.drawable.ic_moon_0, R.drawable.ic_moon_1, R.drawable.ic_moon_2,
            R.drawable.ic_moon_3, R.drawable.ic_moon_4, R.drawable.ic_moon_5, R.drawable.ic_moon_6, R.drawable.ic_moon_7};

    public static int getMoonPhaseResource(double phase) {
        return MOON_ICONS[moonPhaseIndex(phase)];
    }

    // ---- summaries, precipitation and icons ----

    private static final String[] SUMMARIES = {"Clear", "Partly Cloudy", "Mostly Cloudy", "Overcast", "Foggy",
            "Windy", "Humid", "Light Rain", "Rain", "Heavy Rain", "Light Snow", "Snow", "Sleet"};

    /** The server's English summary in the app's language; an unknown one stays as it is. */
    public static String translateSummary(String summary, Context context) {
        if (summary == null) {
            return "";
        }
        String[] texts = context.getResources().getStringArray(R.array.summaries);
        for (int i = 0; i < SUMMARIES.length; i++) {
            if (SUMMARIES[i].equalsIgnoreCase(summary.trim())) {
                return texts[i];
            }
        }
        return summary;
    }

    /** False only for frozen precipitation, so no precipitation keeps the rain icon. */
    public static boolean isRain(Context context, String precipType) {
        return !"snow".equalsIgnoreCase(precipType) && !"sleet".equalsIgnoreCase(precipType);
    }

    public static boolean isEmptyPrecipType(Context context, String precipType) {
        return precipType == null || precipType.trim().isEmpty() || "none".equalsIgnoreCase(precipType);
    }

    public static String getPrecipTypeText(Context context, String precipType) {
        if ("snow".equalsIgnoreCase(precipType)) {
            return context.getString(R.string.precip_snow);
        }
        if ("sleet".equalsIgnoreCase(precipType)) {
            return context.getString(R.string.precip_sleet);
        }
        return context.getString(R.string.precip_rain);
    }

    public static int getPrecipIcon(String precipType) {
        return isRain(null, precipType) ? R.drawable.ic_rain_probability : R.drawable.ic_snow_probability;
    }

    private static final String[] ICONS = {"clear-day", "clear-night", "partly-cloudy-day", "partly-cloudy-night",
            "cloudy", "fog", "wind", "rain", "sleet", "snow"};
    private static final int[] ICON_RES = {R.drawable.ic_clear_day, R.drawable.ic_clear_night,
            R.drawable.ic_partly_cloudy_day, R.drawable.ic_partly_cloudy_night, R.drawable.ic_cloudy,
            R.drawable.ic_fog, R.drawable.ic_wind, R.drawable.ic_rain, R.drawable.ic_sleet, R.drawable.ic_snow};

    /** The drawable for the server's icon code; an unknown or missing code shows as cloudy. */
    public static int getWeatherIconRes(String icon) {
        for (int i = 0; i < ICONS.length; i++) {
            if (ICONS[i].equalsIgnoreCase(icon)) {
                return ICON_RES[i];
            }
        }
        return R.drawable.ic_cloudy;
    }

    /** The icon for a forecast: its icon code, or, when it has none, the words of its summary. */
    public static int getSummaryIcon(String summary, String icon) {
        if (icon != null && !icon.isEmpty()) {
            return getWeatherIconRes(icon);
        }
        String text = summary == null ? "" : summary.toLowerCase(Locale.US);
        String[] words = {"snow", "sleet", "rain", "fog", "wind", "partly", "cloud", "overcast", "clear"};
        String[] codes = {"snow", "sleet", "rain", "fog", "wind", "partly-cloudy-day", "cloudy", "cloudy", "clear-day"};
        for (int i = 0; i < words.length; i++) {
            if (text.contains(words[i])) {
                return getWeatherIconRes(codes[i]);
            }
        }
        return getWeatherIconRes(null);
    }

    // ---- dates ----

    public static String formatTime(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    public static String formatTime(long timeMillis, String timeZoneId, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(new Date(timeMillis));
    }

    /** The date pattern the user chose; the device's own until one is chosen. */
    public static String getDatePattern(Context context) {
        String pattern = SharedPreference.getString(context, "DATE_FORMAT", "");
        if (pattern.isEmpty() || pattern.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
            java.text.DateFormat system = DateFormat.getDateFormat(context);
            return system instanceof SimpleDateFormat ? ((SimpleDateFormat) system).toPattern() : DatePatterns.patterns[0];
        }
        return pattern;
    }
}
