package com.torvavel.weather.forecast.app.weather.indicator;

/** What the lock screen's pages ask of the lock screen. */
public interface PageIndicatorListener {
    /** Closes the lock screen. */
    void dismiss();

    /** The unlock bar is being dragged: the swipe layout keeps out of it. */
    void onSwipeBegin();

    /** An hourly list is being scrolled: the pager keeps out of it. */
    void disallowPagerIntercept();
}
