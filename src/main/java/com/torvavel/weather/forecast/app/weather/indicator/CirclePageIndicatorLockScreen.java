/*
 * Draws a centered row of circles, one per page of the attached pager, filling the current page's
 * circle and outlining the rest. It registers itself as the pager's page listener, so selecting a
 * page redraws it. Subclasses change the count and the filled dot through getDotCount and
 * getCurrentDot, which onDraw calls on every draw. Radius and colors can change at any time, and
 * each setter redraws.
 */
package com.torvavel.weather.forecast.app.weather.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** A row of dots under a pager: one a page, the current one filled. */
public class CirclePageIndicatorLockScreen extends View implements ViewPager.OnPageChangeListener {
    /**
     * Protected so subclasses can read the pager's adapter and current item. It is null until
     * setViewPager, and then no dots are drawn.
     */
    protected ViewPager viewPager;
    /**
     * Dot radius in pixels. Centers are three radii apart, which leaves one radius of space
     * between neighbours.
     */
    private float radius = 8;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching from the old pager first stops it from redrawing this view after a switch. The
        // new pager is used without a null check.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    /** How many dots. */
    protected int getDotCount() {
        // No pager or no adapter gives zero dots, so onDraw draws nothing.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    /** Which dot is filled. */
    protected int getCurrentDot() {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getDotCount();
        float gap = radius * 3;
        // Centers the row. Example: width 300, radius 8 and 4 dots give a gap of 24 and a span of
        // 72, so the first center is at 114 and the last at 186.
        float left = (getWidth() - (count - 1) * gap) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // getCurrentDot is asked once per dot. A current index outside the range leaves every
            // dot outlined.
            canvas.drawCircle(left + i * gap, cy, radius, i == getCurrentDot() ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a page selection redraws; scroll progress is ignored, so the filled dot jumps
        // rather than slides.
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
