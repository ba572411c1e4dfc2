/*
 * Read-only snapshot filled from the forecast JSON by field name, with getters and no setters;
 * DataHour extends it, so every hour carries these same fields and units.
 */
package com.torvavel.weather.forecast.app.models.weather;

import java.io.Serializable;

/**
 * The conditions now. US units: °F, mph, inches per hour, hPa; humidity, cloud cover and the
 * chance of rain are fractions.
 */
public class Currently implements Serializable {
    private String summary;
    /**
     * The server's icon code, which IconUtils.getBackgroundResource maps to a background, falling
     * back to a default for unknown codes.
     */
    private String icon;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    /**
     * A number, not a compass label, in whatever convention the server uses.
     */
    private double windBearing;
    private double cloudCover;
    private double uvIndex;
    private double precipIntensity;
    /**
     * Kept as text although it is a fraction, so callers must parse it before any arithmetic and
     * must handle text that does not parse.
     */
    private String precipProbability;
    /**
     * Null when the JSON has no such key, for example when no precipitation is expected.
     */
    private String precipType;

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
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
