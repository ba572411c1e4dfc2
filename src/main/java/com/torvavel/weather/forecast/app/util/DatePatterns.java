/*
 * The choices are SimpleDateFormat patterns; "MMM" gives the month's short name in the default
 * locale, so the last two depend on language.
 */
package com.torvavel.weather.forecast.app.util;

/** The date formats the user can choose, as SimpleDateFormat patterns. */
public class DatePatterns {
    public static final String[] patterns = {
            "dd/MM/yyyy", "MM/dd/yyyy", "yyyy/MM/dd",
            "dd-MM-yyyy", "MM-dd-yyyy", "yyyy-MM-dd",
            "dd.MM.yyyy", "MMM dd, yyyy", "dd MMM yyyy"
    };
}
