/*
 * Serializable location record holding a formatted address string, a Geometry, an id, two public
 * name fields and two flags: isAdView (private, with accessors) and isCurrentAddress (public).
 * DailyNewsDIalogActivity reads getGeometry().getLocation() to build a "lat,lng" lookup key. It
 * also uses isCurrentAddress to decide whether the device time zone or the weather's own zone sets
 * the displayed clock. The no-argument constructor leaves formatted_address and geometry null.
 */
package com.torvavel.weather.forecast.app.models.Location;

import java.io.Serializable;

public class Address implements Serializable {

    private int id;
    private boolean isAdView = false;
    public boolean isCurrentAddress = false;
    public String country = "";
    public String city = "";
    private String formatted_address;
    private Geometry geometry;

    public Address() {
    }

    public Address(String formatted_address, boolean isAdView) {
        this.formatted_address = formatted_address;
        this.isAdView = isAdView;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isAdView() {
        return isAdView;
    }

    public void setAdView(boolean adView) {
        isAdView = adView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }
}
