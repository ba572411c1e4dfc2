/*
 * Hands the daily widget's list its RemoteViewsFactory, a WidgetTransparentDailyFactory built from
 * this service and the binding intent.
 */
package com.torvavel.weather.forecast.app.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;
import com.torvavel.weather.forecast.app.widgets.transparent.WidgetTransparentDailyFactory;

public class WidgetDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetTransparentDailyFactory(this, intent);
    }
}
