/*
 * Creates a new WidgetTransparentDailyFactory, from this service and the request's intent, for
 * each collection request the system makes.
 */
package com.torvavel.weather.forecast.app.widgets.transparent;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetTransparentDailyService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetTransparentDailyFactory(this, intent);
    }
}
