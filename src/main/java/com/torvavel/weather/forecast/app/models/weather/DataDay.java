/*
 * Read-only day record filled from the forecast JSON by field name and serialized with the rest of
 * WeatherEntity; unlike DataHour it does not extend Currently, so it repeats the shared fields and
 * adds the day-only ones (sun times, moon phase, min and max).
 */
package com.torvavel.weather.forecast.app.models.weather;

import java.io.Serializable;

/**
 * One day of the forecast, in the units of {@link Currently}. Times are Unix seconds; the moon
 * phase is the fraction of the lunation (0 new, 0.5 full).
 */
public class DataDay implements Serializable {
    /**
     * Unix seconds while DateFormatHelper takes milliseconds: multiply by 1000 first, so 86400
     * becomes 86400000 before formatting.
     */
    private long time;
    private String summary;
    private String icon;
    /**
     * Also seconds; to show the local time at the place, pass the value times 1000 together with
     * DateFormatHelper.getOffsetMillis, for example 7200000 for an offset of "2".
     */
    private long sunriseTime;
    private long sunsetTime;
    /**
     * Text, not a number, so it must be parsed before being compared with 0 or 0.5.
     */
    private String moonPhase;
    /**
     * Only the actual temperature has both a min and a max; the apparent temperature has a max
     * only.
     */
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private double uvIndex;
    private double ozone;
    private double precipIntensity;
    /**
     * Text like in Currently, so it needs parsing before use as a fraction.
     */
    private String precipProbability;
    private String precipType;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public double getOzone() {
        return ozone;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }
}
