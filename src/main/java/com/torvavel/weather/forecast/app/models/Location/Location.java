/*
 * Fixed point: lat and lng are set only by the constructor and have no setters, so a Location
 * never changes once built.
 */
package com.torvavel.weather.forecast.app.models.Location;

import java.io.Serializable;

/** A point as the geocoder answers it: "lat" and "lng" in degrees. */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
