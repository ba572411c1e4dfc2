/*
 * Data holder filled from geocoder JSON: callers read the component list directly and the
 * formatted name through its getter, since there is no setter.
 */
package com.torvavel.weather.forecast.app.models.CurrentLocation;

import java.io.Serializable;
import java.util.ArrayList;

/** One reverse-geocoding result: the place's name and its parts (region, country, ...). */
public class AddressLocation implements Serializable {
    /**
     * Starts as an empty list, so a result with no components reads as empty rather than null.
     */
    public ArrayList<Components> address_components = new ArrayList<>();
    private String formatted_address;

    public String getFormatted_address() {
        return formatted_address;
    }
}
