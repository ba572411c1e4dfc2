/*
 * Frame layout base that, when built with a BaseActivity context, keeps that activity and calls
 * its onBaseViewAttached hook during construction.
 */
package com.torvavel.weather.forecast.app.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameView extends FrameLayout implements BaseWidgetView {

    private BaseActivity baseActivity;

    public BaseFrameView(Context context) {
        super(context);
        bindActivity(context);
    }

    protected abstract void updateView();

    /**
     * Any other context leaves the activity null, so getBaseActivity returns null.
     */
    private void bindActivity(Context context) {
        if (context instanceof BaseActivity) {
            this.baseActivity = (BaseActivity) context;
            this.baseActivity.onBaseViewAttached();
        }
    }

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

}
