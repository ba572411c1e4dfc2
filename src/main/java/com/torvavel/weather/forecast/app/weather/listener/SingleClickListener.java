/*
 * Subclasses implement onSingleClick. The final onClick passes a click on only when a second has
 * gone by since the last click it passed.
 */
package com.torvavel.weather.forecast.app.weather.listener;

import android.os.SystemClock;
import android.view.View;

/** A click listener that lets one click through and drops those that follow within a second. */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long INTERVAL_MS = 1000;
    private long lastClick;

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // Dropped clicks don't move lastClick, so the one-second window always runs from the last
        // accepted click.
        if (now - lastClick < INTERVAL_MS) {
            return;
        }
        lastClick = now;
        onSingleClick(view);
    }

    public abstract void onSingleClick(View view);
}
