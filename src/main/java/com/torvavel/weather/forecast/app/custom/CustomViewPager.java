/*
 * A ViewPager whose paging can be switched off and whose page changes and touch handling do not
 * throw to callers. Failures in setCurrentItem are logged. The touch methods return false when
 * paging is disabled, when the pager has no children, when the adapter reports no items, or when
 * the base class throws.
 */
package com.torvavel.weather.forecast.app.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.utility.DebugLog;

public class CustomViewPager extends ViewPager {
    /**
     * When false, both touch methods return false without calling the base class, so swipes
     * neither move pages nor are taken from child views.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public void setCurrentItem(int item) {
        // Exceptions from the base call are logged and dropped, so the current item stays wherever
        // the base class left it.
        try {
            super.setCurrentItem(item);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void setCurrentItem(final int item, final boolean smoothScroll) {
        try {
            super.setCurrentItem(item, smoothScroll);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            try {
                // Paging proceeds only with at least one child and either no adapter or an adapter
                // with items; a null adapter still reaches the base class.
                return (getChildCount() != 0 && (getAdapter() == null || getAdapter().getCount() != 0))
                        && super.onTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            try {
                // Returning false here means the pager does not claim the gesture, which leaves it
                // to the child views.
                return (getChildCount() != 0 && (getAdapter() == null || getAdapter().getCount() != 0))
                        && super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
