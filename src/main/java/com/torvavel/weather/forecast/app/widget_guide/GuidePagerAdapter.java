package com.torvavel.weather.forecast.app.widget_guide;

import androidx.e.a.d;
import androidx.e.a.i;
import androidx.e.a.n;

import java.util.List;

/**
 * Shares the fragment's step list, so the page count follows that list. Each call builds a fresh
 * page fragment for its index.
 */
public class GuidePagerAdapter extends n {

    List<WidgetGuideStep> steps;

    public GuidePagerAdapter(i fm, List<WidgetGuideStep> steps) {
        super(fm);
        this.steps = steps;
    }

    @Override
    public d a(int i) {
        return PagerWidgetGuideItem.newInstance(steps.get(i));
    }

    @Override
    public int b() {
        return steps.size();
    }
}
