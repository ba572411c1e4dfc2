/*
 * Holds the display-ready values of the ongoing weather notification. NotificationService builds
 * them from a weather entity, and as a Serializable object they are saved and reloaded through
 * PreferenceHelper between refreshes.
 */
package com.torvavel.weather.forecast.app.service;

import java.io.Serializable;

public class NotifyWeatherData implements Serializable {

    /**
     * Not always the real reading: negative values are remapped to a positive small-icon level,
     * while temperatureText keeps the signed text.
     */
    private int temperature;
    private String temperatureText;
    private String addressFormatted;
    /**
     * Already formatted as "hh:mm a" or "HH:mm".
     */
    private String time;
    private String humidity;
    private String icon;
    private String summary;
    private boolean useFahrenheit;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public boolean isUseFahrenheit() {
        return useFahrenheit;
    }

    public void setUseFahrenheit(boolean useFahrenheit) {
        this.useFahrenheit = useFahrenheit;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTemperatureText() {
        return temperatureText;
    }

    public void setTemperatureText(String temperatureText) {
        this.temperatureText = temperatureText;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

}
