/*
 * Adds only time and ozone to Currently, so an hour can be passed wherever Currently is expected;
 * Serializable comes from the parent.
 */
package com.torvavel.weather.forecast.app.models.weather;

/**
 * One hour of the forecast: the conditions then, with their time and the ozone.
 */
public class DataHour extends Currently {
    private long time;
    private double ozone;

    public long getTime() {
        return time;
    }

    public double getOzone() {
        return ozone;
    }
}
