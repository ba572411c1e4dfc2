/*
 * Record that AddressStore files under its latitude and longitude strings, so a lookup must pass
 * exactly the same strings.
 */
package com.torvavel.weather.forecast.app.models;

/** A device-geocoded address kept for its coordinates, rounded to four decimals. */
public class GeoPlace {
    public String latitude;
    public String longitude;
    public String full_address_name;
    public String short_address_name;
}
