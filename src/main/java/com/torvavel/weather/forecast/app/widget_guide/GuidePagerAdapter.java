/*
 * Supplies one PagerWidgetGuideItem page per step, building each page from the step at the same
 * index.
 */
package com.torvavel.weather.forecast.app.widget_guide;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class GuidePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Not copied, so changes to the caller's list change the page count.
     */
    List<WidgetGuideStep> steps;

    public GuidePagerAdapter(FragmentManager fm, List<WidgetGuideStep> steps) {
        super(fm);
        this.steps = steps;
    }

    @Override
    public Fragment getItem(int i) {
        return PagerWidgetGuideItem.newInstance(steps.get(i));
    }

    @Override
    public int getCount() {
        return steps.size();
    }
}
