/*
 * Record of one radar layer, built once through the constructor that sets all four public fields,
 * which stay writable afterwards.
 */
package com.torvavel.weather.forecast.app.models.radar;

/** A layer the radar map can show: its key, its title and its menu icons. */
public class RadarType {
    public String type;
    public String title;
    /**
     * Drawable resource ids, kept as plain int values.
     */
    public int icon;
    public int iconActive;

    public RadarType(String type, String title, int icon, int iconActive) {
        this.type = type;
        this.title = title;
        this.icon = icon;
        this.iconActive = iconActive;
    }
}
