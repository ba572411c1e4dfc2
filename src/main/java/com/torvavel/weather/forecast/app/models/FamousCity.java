/*
 * Plain record of one city, with public fields that Gson fills by name from the asset's JSON.
 */
package com.torvavel.weather.forecast.app.models;

/** A well-known city from the app's "Famous_Cities" asset. */
public class FamousCity {
    public String name;
    public String country;
    public double latitude;
    public double longitude;
}
