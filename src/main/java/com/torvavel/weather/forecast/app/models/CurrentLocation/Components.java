/*
 * Holds a long name, a short name and a list of type strings, none null initially.
 */
package com.torvavel.weather.forecast.app.models.CurrentLocation;

import java.util.ArrayList;

public class Components {
    public String long_name = "";
    public String short_name = "";
    public ArrayList<String> types = new ArrayList<>();
}
