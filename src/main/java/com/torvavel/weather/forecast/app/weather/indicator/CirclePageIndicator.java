/*
 * Extends the lock-screen dot row for a pager whose adapter is a LocationPagerAdapter. It draws
 * one dot per saved place and fills the dot of the place behind the current page, as mapped by
 * getRealPosition. It also passes every page event on to one listener. With any other adapter it
 * falls back to the parent's one dot per page.
 */
package com.torvavel.weather.forecast.app.weather.indicator;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.torvavel.weather.forecast.app.adapters.LocationPagerAdapter;

/**
 * The main screen's dots: one a place, however many wrap-around pages the pager has, and the
 * pager's page changes handed on to a listener.
 */
public class CirclePageIndicator extends CirclePageIndicatorLockScreen {
    /**
     * Holds only one forwarded listener: setting another replaces it, and null stops forwarding.
     */
    private ViewPager.OnPageChangeListener listener;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getDotCount() {
        // The pager can hold more pages than places, so the count comes from the adapter's place
        // count rather than its page count.
        if (viewPager != null && viewPager.getAdapter() instanceof LocationPagerAdapter) {
            return ((LocationPagerAdapter) viewPager.getAdapter()).getAddressCount();
        }
        return super.getDotCount();
    }

    @Override
    protected int getCurrentDot() {
        if (viewPager != null && viewPager.getAdapter() instanceof LocationPagerAdapter) {
            return ((LocationPagerAdapter) viewPager.getAdapter()).getRealPosition(viewPager.getCurrentItem());
        }
        return super.getCurrentDot();
    }

    @Override
    public void onPageSelected(int position) {
        // The parent redraws the dots before the listener hears of the new page.
        super.onPageSelected(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The parent ignores scroll events, so only the forwarded listener sees them. The main
        // screen's wrap-around test drives its page jump through the idle state passed on here.
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
