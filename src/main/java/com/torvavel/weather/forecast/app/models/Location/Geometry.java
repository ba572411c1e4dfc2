/*
 * Wraps one Location; the empty constructor serves deserializing and the other building by hand,
 * and getLocation is null when neither set it.
 */
package com.torvavel.weather.forecast.app.models.Location;

import java.io.Serializable;

/** The geocoder's "geometry" of a place: its "location". */
public class Geometry implements Serializable {
    private Location location;

    public Geometry() {
    }

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
