/*
 * Read-only answer from the IP-location service, with every field but country_code reached through
 * getters.
 */
package com.torvavel.weather.forecast.app.models;

/** Where the IP-location service places the device's network address. */
public class LocationNetwork {
    /**
     * Public and in the same form as the codes listed in CountryCodes.
     */
    public String country_code;
    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
