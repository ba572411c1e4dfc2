/*
 * Keeps the main screen's title and page position in step with a looping pager. onPageSelected
 * maps the pager position through the adapter to a place. onPageScrollStateChanged swaps an edge
 * copy for its real page once motion stops. The address list is held by reference, so changes to
 * it show on the next selection.
 */
package com.torvavel.weather.forecast.app.weather.customview;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import com.torvavel.weather.forecast.app.MainActivity;
import com.torvavel.weather.forecast.app.adapters.LocationPagerAdapter;
import com.torvavel.weather.forecast.app.custom.CustomViewPager;
import com.torvavel.weather.forecast.app.models.Location.Address;

import java.util.ArrayList;

/**
 * Follows the main screen's pages: the title names the page's place, and once a swipe settles on
 * an edge copy (page 0 or the one after the last place) the pager jumps to the real page.
 */
public class PagerIndicatorListener implements ViewPager.OnPageChangeListener {
    private final CustomViewPager viewPager;
    private final LocationPagerAdapter adapter;
    private final ArrayList<Address> addresses;

    public PagerIndicatorListener(CustomViewPager viewPager, LocationPagerAdapter adapter, ArrayList<Address> addresses) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        this.addresses = addresses;
    }

    @Override
    public void onPageSelected(int position) {
        int real = adapter.getRealPosition(position);
        Context context = viewPager.getContext();
        // An out-of-range position, or a host other than MainActivity, leaves the title as it was.
        if (real >= 0 && real < addresses.size() && context instanceof MainActivity) {
            ((MainActivity) context).setTitleText(addresses.get(real).getFormatted_address());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Jumping only when idle keeps a drag or fling from being cut off; with one page or none
        // there is nothing to loop.
        if (state != ViewPager.SCROLL_STATE_IDLE || adapter.getCount() <= 1) {
            return;
        }
        int current = viewPager.getCurrentItem();
        if (current == 0) {
            // For example, with three places and five pages, page 0 jumps to page 3 and page 4 to
            // page 1. Passing false skips the animation, and the jump fires onPageSelected again,
            // which retitles the screen.
            viewPager.setCurrentItem(adapter.getAddressCount(), false);
        } else if (current == adapter.getCount() - 1) {
            viewPager.setCurrentItem(1, false);
        }
    }
}
