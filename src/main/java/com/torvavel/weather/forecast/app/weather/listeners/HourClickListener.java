/*
 * Passes the touched view and the hour's position in its strip.
 */
package com.torvavel.weather.forecast.app.weather.listeners;

import android.view.View;

/** Told when an hour of an hourly strip is touched. */
public interface HourClickListener {
    void onHourTouch(View view, int position);
}
