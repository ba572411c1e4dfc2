/*
 * Passes the tapped view, its row position and whether the press was long.
 */
package com.torvavel.weather.forecast.app.weather.listeners;

import android.view.View;

/** Told when a row of a list is tapped. */
public interface BackListener {
    void onItemClick(View view, int position, boolean longClick);
}
