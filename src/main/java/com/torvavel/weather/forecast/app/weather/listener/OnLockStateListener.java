/*
 * One callback carrying the new lock state and the screen that made the change.
 */
package com.torvavel.weather.forecast.app.weather.listener;

/** Told when the lock-screen option is turned on or off, and where (LOCK_HOME, LOCK_SETTINGS). */
public interface OnLockStateListener {
    void onLockStateChanged(boolean isLocked, String source);
}
