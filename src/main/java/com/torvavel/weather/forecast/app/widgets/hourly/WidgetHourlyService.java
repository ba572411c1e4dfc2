/*
 * Gives the hourly widget list an HourlyRemoteViewsFactory created from this service and the
 * binding intent.
 */
package com.torvavel.weather.forecast.app.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetHourlyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new HourlyRemoteViewsFactory(this, intent);
    }
}
