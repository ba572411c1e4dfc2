/*
 * Plain record of one search hit: display names plus coordinates.
 */
package com.torvavel.weather.forecast.app.models.search;

/** One place a search found. */
public class SearchAddressEntity {
    public String address_name;
    public String country_name;
    public double latitude;
    public double longitude;
}
