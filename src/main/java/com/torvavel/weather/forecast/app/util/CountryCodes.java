package com.torvavel.weather.forecast.app.util;

/** ISO country codes, as the IP-location service answers them, that take non-metric units. */
public class CountryCodes {
    /** Countries that give temperatures in °F. */
    public static final String[] FAHRENHEIT_COUNTRIES = {"US", "BS", "BZ", "KY", "PW", "LR", "FM", "MH"};
    /** Countries that give wind in mph and rain in inches. */
    public static final String[] IMPERIAL_UNIT_COUNTRIES = {"US", "GB", "LR", "MM"};
}
