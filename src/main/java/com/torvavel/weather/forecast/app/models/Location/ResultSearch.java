/*
 * Wrapper whose results field holds the server's results array; it has no initializer, so it stays
 * null until something fills it.
 */
package com.torvavel.weather.forecast.app.models.Location;

import java.util.ArrayList;

/** A forward-geocoding answer: the places found for a name. */
public class ResultSearch {
    private ArrayList<Address> results;

    public ArrayList<Address> getResults() {
        return results;
    }
}
