/*
 * Stateless helpers that screens, widgets and services call. They cover the Base64 codec for the
 * server's requests and answers, and converters from the server's US units into the units kept in
 * preferences. They map the server's codes to string arrays and drawables, format dates in a
 * place's zone and check the device. They also fan a change out to the screen notifiers and then
 * to every home-screen widget. Most lookups rely on parallel arrays whose order must match their
 * resource arrays.
 */
package com.torvavel.weather.forecast.app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.util.Base64;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dailyforecast.weather.R;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.Precipitation;
import com.torvavel.weather.forecast.app.models.Pressure;
import com.torvavel.weather.forecast.app.models.WindSpeed;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.service.LockScreen;
import com.torvavel.weather.forecast.app.weather.AdsHolder;
import com.torvavel.weather.forecast.app.widgets.base.BaseWidgetProvider;
import com.torvavel.weather.forecast.app.widgets.hourly.WidgetProvider_4x4;
import com.torvavel.weather.forecast.app.widgets.transparent.WidgetTransparentProvider_4x1;
import com.torvavel.weather.forecast.app.widgets.transparent.WidgetTransparentProvider_5x4;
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
        // URL_SAFE swaps '+' and '/' for '-' and '_', and NO_PADDING with NO_WRAP drop '=' and
        // line breaks, so the result can go into a URL as it is; a null argument throws.
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** The answer's text, or null when the body is not an answer of the server. */
    public static String decodeResponse(String response) {
        if (response == null) {
            return null;
        }
        try {
            // Trimming drops a trailing newline from the body first; text that is not Base64 makes
            // decode throw IllegalArgumentException, which becomes null, so callers must test for
            // null before parsing.
            return new String(Base64.decode(response.trim(), Base64.URL_SAFE), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String encodeUrl(String text) {
        try {
            // URLEncoder.encode with a charset name declares a checked exception, so the input
            // comes back unencoded if anything is thrown; spaces become '+', as in form encoding.
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** The text of an asset file, or null when it can't be read. */
    public static String readAsset(Context context, String name) {
        // try-with-resources closes the stream on every path; a missing asset throws
        // FileNotFoundException, an IOException, and so also yields null.
        try (java.io.InputStream in = context.getAssets().open(name)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; bytes are gathered
            // first and decoded once, so a UTF-8 character split across two reads stays whole.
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
        // Plain double concatenation, so 40.7 and -74.0 give "40.7,-74.0"; findAddressById
        // rebuilds keys with this method, so every stored key must be made here or lookups miss.
        return lat + "," + lng;
    }

    /** The key a search is kept under: lower case, single spaces. */
    public static String toSearchKey(String query) {
        // For example "  New   York " becomes "new york"; Locale.US keeps lower-casing the same
        // whatever the device language, and a null query throws.
        return query.trim().replaceAll("\\s+", " ").toLowerCase(Locale.US);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no connection.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- the user's units ----

    public static boolean isFahrenheit(Context context) {
        // parseBoolean is true only for "true" in any letter case, so a missing or other value
        // means Celsius; the 12-hour flag below reads the same way.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    public static boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        // Computed in double, so the 5 / 9 is not integer division: 212 gives 100 and 32 gives 0.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double toKmh(double mph) {
        // For example 10 mph gives 16.09344 km/h; each converter takes the server's mph, inches or
        // hPa and returns the other unit unrounded.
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
        // Kmh reaches the default branch, as would any unit not named here.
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
        // Any unit but in, null included, gets the mm label.
        return context.getString(unit == Precipitation.in ? R.string.unit_in : R.string.unit_mm);
    }

    /** A wind speed in mph shown rounded in the chosen unit (km/h until one is chosen). */
    public static String formatWindSpeed(Context context, double mph) {
        // The stored text must be an enum constant's name or valueOf throws; prepareFirstRun
        // writes the same Kmh default that is used here.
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
        // Math.round returns a long, so no decimals show: 10 mph in the default unit is 16.09 and
        // shows as 16 with the km label.
        return Math.round(value) + " " + getUnitLabel(context, unit);
    }

    /** The compass point (of eight) the wind blows from, for a bearing in degrees. */
    public static String getWindDirection(double bearing, Context context) {
        String[] points = context.getResources().getStringArray(R.array.wind_directions);
        // The bearing is wrapped into 0..360 first, so -90 becomes 270, 270 / 45 is 6 and index 6
        // is used; 350 rounds to 8, which wraps to index 0 with bearings near 0. The array needs
        // at least eight entries.
        int index = (int) Math.round((((bearing % 360) + 360) % 360) / 45.0) % 8;
        return points[index];
    }

    /** The UV index with its level: low, moderate, high, very high or extreme. */
    public static String formatUvIndex(Context context, double uvIndex) {
        String[] levels = context.getResources().getStringArray(R.array.uv_levels);
        int uv = (int) Math.round(uvIndex);
        // Rounded first, so 2.4 is level 0 while 2.5 becomes 3, level 1; 11 and above are level 4,
        // negatives are level 0, and the array needs five entries.
        int level = uv <= 2 ? 0 : uv <= 5 ? 1 : uv <= 7 ? 2 : uv <= 10 ? 3 : 4;
        return uv + " (" + levels[level] + ")";
    }

    private static int moonPhaseIndex(double phase) {
        // Wraps the fraction into 0..1 and rounds to eighths: 0.5 gives 4, 0.95 rounds to 8 and
        // wraps to 0, and -0.25 wraps to 0.75, giving 6. The phase name and the icon both use this
        // index, so they always agree.
        return (int) Math.round((((phase % 1) + 1) % 1) * 8) % 8;
    }

    /** The name of the moon phase for a fraction of the lunation (0 new, 0.5 full). */
    public static String formatMoonPhase(double phase, Context context) {
        return context.getResources().getStringArray(R.array.moon_phases)[moonPhaseIndex(phase)];
    }

    /**
     * Eight icons, one for each index moonPhaseIndex returns, in the order of the moon_phases
     * array.
     */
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
        // SUMMARIES and the summaries resource are parallel, so a new summary must go at the same
        // index in both.
        for (int i = 0; i < SUMMARIES.length; i++) {
            // Compared after trimming and ignoring case, so " partly cloudy" still translates.
            if (SUMMARIES[i].equalsIgnoreCase(summary.trim())) {
                return texts[i];
            }
        }
        return summary;
    }

    /** False only for frozen precipitation, so no precipitation keeps the rain icon. */
    public static boolean isRain(Context context, String precipType) {
        // equalsIgnoreCase with null is false, so a null or empty type counts as rain; the context
        // is never read, which is why getPrecipIcon can pass null.
        return !"snow".equalsIgnoreCase(precipType) && !"sleet".equalsIgnoreCase(precipType);
    }

    public static boolean isEmptyPrecipType(Context context, String precipType) {
        // "none" in any letter case counts as empty too.
        return precipType == null || precipType.trim().isEmpty() || "none".equalsIgnoreCase(precipType);
    }

    public static String getPrecipTypeText(Context context, String precipType) {
        if ("snow".equalsIgnoreCase(precipType)) {
            return context.getString(R.string.precip_snow);
        }
        if ("sleet".equalsIgnoreCase(precipType)) {
            return context.getString(R.string.precip_sleet);
        }
        // Everything else, null and empty included, reads as rain, the same split isRain makes.
        return context.getString(R.string.precip_rain);
    }

    public static int getPrecipIcon(String precipType) {
        return isRain(null, precipType) ? R.drawable.ic_rain_probability : R.drawable.ic_snow_probability;
    }

    /**
     * The server's icon codes; ICON_RES holds their drawables at the same indexes, so both arrays
     * must keep one length and order.
     */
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
        // An empty code counts as missing, so the summary decides instead.
        if (icon != null && !icon.isEmpty()) {
            return getWeatherIconRes(icon);
        }
        String text = summary == null ? "" : summary.toLowerCase(Locale.US);
        // The first word found wins, so order matters: "Rain and Snow" gives snow because snow is
        // tested before rain, and "Partly Cloudy" hits "partly" before "cloud". Only day icons are
        // ever chosen, and words and codes are parallel.
        String[] words = {"snow", "sleet", "rain", "fog", "wind", "partly", "cloud", "overcast", "clear"};
        String[] codes = {"snow", "sleet", "rain", "fog", "wind", "partly-cloudy-day", "cloudy", "cloudy", "clear-day"};
        for (int i = 0; i < words.length; i++) {
            if (text.contains(words[i])) {
                return getWeatherIconRes(codes[i]);
            }
        }
        // When no word is found, a null code leads to the cloudy icon in getWeatherIconRes.
        return getWeatherIconRes(null);
    }

    // ---- dates ----

    public static String formatTime(long timeMillis, String pattern) {
        // A fresh formatter on each call, in the device's zone and language, so no formatter
        // object is shared between calls.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    public static String formatTime(long timeMillis, String timeZoneId, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // For an unknown zone id, TimeZone.getTimeZone returns GMT rather than failing.
        format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return format.format(new Date(timeMillis));
    }

    /** The date pattern the user chose; the device's own until one is chosen. */
    public static String getDatePattern(Context context) {
        String pattern = SharedPreference.getString(context, "DATE_FORMAT", "");
        // An empty value and the SYSTEM_DATE_FORMAT marker both mean the device's own format.
        if (pattern.isEmpty() || pattern.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
            java.text.DateFormat system = DateFormat.getDateFormat(context);
            // The device format's pattern is used only when it is a SimpleDateFormat; otherwise
            // the first of DatePatterns.patterns is used.
            return system instanceof SimpleDateFormat ? ((SimpleDateFormat) system).toPattern() : DatePatterns.patterns[0];
        }
        return pattern;
    }

    public static String formatTemperature(long temperature) {
        return String.valueOf(temperature);
    }

    /** A day's weekday and date, in the place's zone and the user's date format (time in seconds). */
    public static String formatDay(long timeSeconds, String timeZoneId, Context context) {
        // Seconds become milliseconds in long arithmetic, so nothing overflows; the abbreviated
        // weekday and a comma go before the user's pattern.
        return formatTime(timeSeconds * 1000, timeZoneId, "EEE, " + getDatePattern(context));
    }

    // ---- the device ----

    public static boolean isLocationProviderOn(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being on is enough; a missing service counts as
        // off.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** Whether the app may draw over other apps, as the lock screen does. */
    public static boolean hasLockScreenPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /** Asks the user for the overlay permission; the answer comes back as request 1102. */
    public static void requestLockScreenPermission(Activity activity) {
        // The caller must handle the result in onActivityResult under request code 1102; the
        // settings page opens for this package only.
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), 1102);
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Services are matched by fully qualified class name.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // A null process list reads as not running; a process matches only when its name equals
        // packageName exactly.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Closes the lock-screen overlay; the screen watcher goes on. */
    public static void stopLockService(Context context) {
        context.stopService(new Intent(context, LockScreen.class));
    }

    private static volatile boolean lockActive;

    /** Whether the app's own lock (the main screen's lock toggle) is in use right now. */
    public static void setLockActive(Context context, boolean active) {
        lockActive = active;
    }

    /** Opens the app's page in the store. */
    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets a context that is not an Activity, such as a service or a widget, open the
        // page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The first run starts from the units the screens take as their defaults. */
    public static void prepareFirstRun(Context context) {
        String[][] defaults = {{"WIND_SPEED_UNIT", WindSpeed.Kmh.toString()}, {"PRESSURE_UNIT", Pressure.mbar.toString()},
                {"PRECIPITATION_UNIT", Precipitation.mm.toString()}};
        for (String[] unit : defaults) {
            // Only empty keys are written, so calling this again never overrides a unit the user
            // chose; the defaults match the fallbacks in formatWindSpeed and RadarUtils.getMetric.
            if (SharedPreference.getString(context, unit[0], "").isEmpty()) {
                SharedPreference.setString(context, unit[0], unit[1]);
            }
        }
    }

    /** Whether places are named in full, rather than by region and country. */
    public static boolean isFullAddressEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_FULL_ADDRESS", context);
    }

    /** The home picture; the plain background while the user hides pictures. */
    public static void setBackgroundImage(Context context, int drawableRes, ImageView imageView) {
        imageView.setImageResource(PreferenceHelper.getBooleanSPR("KEY_HIDE_BG_IMAGE", context) ? R.drawable.nobg : drawableRes);
    }

    /** Sizes a dialog's view to a share of the screen's width; a negative height fills it. */
    public static void resizeDialogView(Context context, View view, int widthPercent, int height) {
        // Multiplied before dividing so integer math loses little: 1080 px at 90 percent gives
        // 972.
        int width = context.getResources().getDisplayMetrics().widthPixels * widthPercent / 100;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // Any negative height, WRAP_CONTENT included, becomes MATCH_PARENT; zero or more is
            // taken as pixels.
            params = new ViewGroup.LayoutParams(width, height < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : height);
        } else {
            params.width = width;
            params.height = height < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : height;
        }
        view.setLayoutParams(params);
    }

    public static MaterialDialog buildLoadingDialog(Activity activity) {
        // progress(true, 0) makes the bar indeterminate; the dialog is only built, so the caller
        // must show and dismiss it.
        return new MaterialDialog.Builder(activity).content(R.string.alert_detecting_data).progress(true, 0).build();
    }

    /** The place whose "lat,lng" key this is, or null. */
    public static Address findAddressById(Context context, String addressId) {
        for (Address address : ApplicationModules.getAddressList(context)) {
            // Places with no geometry or location are skipped, and the first place whose rebuilt
            // key matches is returned.
            if (address.getGeometry() != null && address.getGeometry().getLocation() != null
                    && buildLocationKey(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng()).equals(addressId)) {
                return address;
            }
        }
        return null;
    }

    // ---- telling the rest of the app ----

    /** Draws every home-screen widget anew: each provider updates its own widgets. */
    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Only these three provider classes are redrawn; a class with no placed widgets is
        // skipped, and onUpdate is called directly on a new instance rather than through a
        // broadcast.
        for (BaseWidgetProvider provider : new BaseWidgetProvider[]{new WidgetProvider_4x4(), new WidgetTransparentProvider_4x1(), new WidgetTransparentProvider_5x4()}) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider.getClass()));
            if (ids.length > 0) {
                provider.onUpdate(context, manager, ids);
            }
        }
    }

    /** Reloads the widget's lists, which turns a list that was tapped to its next page. */
    public static void refreshWidget(Context context, int appWidgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Each call makes that list's remote adapter reload its data.
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
        manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
    }

    /** A unit or format changed: the widgets show it anew. */
    public static void onUnitSettingsChanged(Context context) {
        updateWidgets(context);
    }

    /** The current place changed: the screens and the widgets show the new place. */
    public static void notifyAddressChanged(Context context) {
        // The screens are told first, then every widget redraws.
        AdsHolder.LocationNotifier.update();
        updateWidgets(context);
    }

    /** A place's weather was fetched anew: the screens and the widgets show it. */
    public static void onWeatherDataUpdated(Context context) {
        AdsHolder.DataNotifier.update();
        updateWidgets(context);
    }

    /** Sets the notifications' alarms again, as their options stand. */
    public static void rescheduleAlarms(Context context) {
        // The daily flag is stored as text and the ongoing one as a boolean; each alarm is set on
        // its own, and an option that is off cancels nothing here.
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", context))) {
            NotificationScheduler.scheduleDailyAlarms(context);
        }
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
            NotificationScheduler.scheduleNotificationAlarm(context);
        }
    }
}
