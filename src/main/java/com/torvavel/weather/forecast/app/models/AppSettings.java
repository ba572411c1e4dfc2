/*
 * Holds chosen temperature and wind speed units as strings; the constructor overwrites both field
 * defaults.
 */
package com.torvavel.weather.forecast.app.models;

public class AppSettings {
    public String temperature = "C";//F
    public String windSpeed = WindSpeed.Kmh.toString();//mph

    public AppSettings(String temperature, String windSpeed) {
        this.temperature = temperature;
        this.windSpeed = windSpeed;
    }
}
