/*
 * Process-wide static state shared across screens: ad objects, a few flags and counters, and
 * WeatherNotifier instances. Each notifier is built with the Change kind it reports. Several share
 * a kind but are separate objects, so it matters which one is updated: WeatherUtils calls update()
 * only on LocationNotifier and DataNotifier.
 */
package com.torvavel.weather.forecast.app.weather;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.torvavel.weather.forecast.app.weather.manager.WeatherNotifier;
import com.torvavel.weather.forecast.app.weather.manager.WeatherNotifier.Change;

/**
 * What the screens share: the ad slots, the detail lists' types and count, and the notifiers that
 * tell the weather screens of a change.
 */
public class AdsHolder {
    /**
     * Static and mutable, so any screen may set or replace these ad slots; they last as long as
     * the process does.
     */
    public static AdView mainBannerAd;
    public static AdView dialogBannerAd;
    public static AdView pageBannerAd;
    public static AdView adView;
    public static InterstitialAd giftAd;
    public static boolean lockPending;
    /** Counts the exit prompt's showings apart from other prompts. */
    public static final String exitDialogId = "EXIT_DIALOG";

    /** The detail list's kinds of row. */
    public static final String DAY_TYPE = "DAY_TYPE";
    public static final String HOUR_TYPE = "HOUR_TYPE";
    /**
     * A plain static int that any screen can change, with no locking.
     */
    public static int detailScreenCount = 0;

    /** Where the weather screens register, and what they are told when the weather data changes. */
    public static final WeatherNotifier WeatherCache = new WeatherNotifier(Change.WEATHER);
    public static final WeatherNotifier WeatherRefresher = new WeatherNotifier(Change.WEATHER);
    public static final WeatherNotifier WeatherNotifier = new WeatherNotifier(Change.ALL);
    public static final WeatherNotifier UnitNotifier = new WeatherNotifier(Change.MEASUREMENT);
    public static final WeatherNotifier LocationNotifier = new WeatherNotifier(Change.ADDRESS);
    public static final WeatherNotifier DataNotifier = new WeatherNotifier(Change.WEATHER);

    /** Fired by the unit settings: °F/°C, the date format, and the wind, pressure and rain units. */
    public static final WeatherNotifier weatherCache = new WeatherNotifier(Change.TEMPERATURE);
    /**
     * Like weatherCache above, this name differs from a field of the first group only in letter
     * case, and it is a separate object of another kind.
     */
    public static final WeatherNotifier weatherNotifier = new WeatherNotifier(Change.DATE_FORMAT);
    public static final WeatherNotifier weatherRefresher = new WeatherNotifier(Change.MEASUREMENT);
    public static final WeatherNotifier weatherAlerts = new WeatherNotifier(Change.MEASUREMENT);
    public static final WeatherNotifier widgetRefresher = new WeatherNotifier(Change.MEASUREMENT);
}
