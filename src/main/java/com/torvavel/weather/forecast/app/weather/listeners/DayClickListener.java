/*
 * Passes the tapped view and a boolean named yes to one callback.
 */
package com.torvavel.weather.forecast.app.weather.listeners;

import android.view.View;

/** Told when a button or a row of the weather views is tapped. */
public interface DayClickListener {
    void onViewClick(View view, boolean yes);
}
