/*
 * Holds four app-wide on/off switches, with only logging turned on.
 */
package com.torvavel.weather.forecast.app;

public final class AppFeatureFlags {
     /**
      * Parsing a literal keeps these from being compile-time constants, so other classes read them
      * at runtime.
      */
     public static final boolean enableAds = Boolean.parseBoolean("false");
     public static final boolean enableAnalytics = Boolean.parseBoolean("false");
     public static final boolean enableLogging = Boolean.parseBoolean("true");
     public static final boolean enableNotifications = Boolean.parseBoolean("false");
}
