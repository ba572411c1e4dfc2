/*
 * Plain holder pairing a title resource id and an icon resource id with guide text.
 */
package com.torvavel.weather.forecast.app.widget_guide;

public class GuideInfo {
    public String text;
    public int titleRes;
    public int iconRes;

    public GuideInfo(int title, String guide, int iconRes) {
        titleRes = title;
        this.iconRes = iconRes;
        text = guide;
    }

}
