/*
 * Tests refreshing the home-screen widgets. A refresh tap on WidgetProvider_4x4 shows a spinner;
 * WidgetService's onHandleWork then fetches the place by its location key and redraws the widget.
 * The hourly list's factory pages through the hours. Stored forecasts are backdated by 31 or 40
 * minutes, so a later updated time afterwards proves a fresh fetch was saved. Tests poll with
 * TestServer.waitFor because fetches and redraws finish off the test thread. Further cases cover
 * two places in one service, a refresh with no network, and a refresh with the screen off.
 */
package com.torvavel.weather.forecast.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.dailyforecast.weather.R;
import com.torvavel.weather.forecast.app.MainActivityTest;
import com.torvavel.weather.forecast.app.TestServer;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.Preference;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.widgets.WidgetDataCache;
import com.torvavel.weather.forecast.app.widgets.hourly.WidgetProvider_4x4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.torvavel.weather.forecast.app.widgets.WidgetsTest.savePlaceWithWeather;

@RunWith(RobolectricTestRunner.class)
public class WidgetRefreshTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls until the widget's view viewId has non-empty text, then returns it; getViewFor is read
     * on every poll, so later widget updates are seen.
     */
    private static String text(ShadowAppWidgetManager widgets, int widgetId, int viewId) throws Exception {
        TestServer.waitFor(() -> widgets.getViewFor(widgetId).findViewById(viewId) != null
                && ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().length() > 0);
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /** The widget's refresh button: its spinner comes at once. */
    private void tapRefresh(ShadowAppWidgetManager widgets, int widgetId) throws Exception {
        // The refresh arrives as the provider's own broadcast, with the action in an extra and the
        // target widget id.
        new WidgetProvider_4x4().onReceive(context, new Intent(context, WidgetProvider_4x4.class)
                .putExtra("com.dailyforecast.weatherWIDGET_ACTION", "com.dailyforecast.weatherWIDGET_REFRESH")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        TestServer.waitFor(() -> widgets.getViewFor(widgetId).findViewById(R.id.iv_refresh_widget_animation).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, widgets.getViewFor(widgetId).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
    }

    /** The refresh the button asks for, as WidgetService runs it. */
    private static void refreshInTheService(String key) {
        // The service is built and onHandleWork is called directly with the refresh extra and the
        // place's key, so the work runs on the test thread without going through a JobScheduler.
        org.robolectric.Robolectric.buildService(WidgetService.class).create().get().onHandleWork(new Intent()
                .putExtra("com.dailyforecast.weatherWIDGET_REFRESH", "com.dailyforecast.weatherWIDGET_REFRESH").putExtra("ADDRESS_ENTITY_ID", key));
    }

    @Test
    public void refreshFetchesAndTheSpinnerGoesWhileAListTapTurnsItsPage() throws Exception {
        TestServer.ensureRunning();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        savePlaceWithWeather(context, "Paris, France", 48.8566, 2.3522);
        // buildLocationKey gives the key the stored forecast was saved under, which the other
        // tests spell out as "48.8566,2.3522".
        String key = WeatherUtils.buildLocationKey(48.8566, 2.3522);
        WeatherEntity old = ApplicationModules.getInstance().getWeatherData(context, key);
        // Backdated 31 minutes, so any later updated time after the refresh can only come from a
        // new fetch being saved.
        old.setUpdatedTime(System.currentTimeMillis() - 31 * 60 * 1000);
        ApplicationModules.getInstance().saveWeatherData(context, key, old);
        int big = widgets.createWidget(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        // Waits for the new widget's first draw to show the address before tapping refresh, so the
        // spinner check does not race the initial update.
        text(widgets, big, R.id.tv_widget_address_name);

        tapRefresh(widgets, big);
        refreshInTheService(key);
        // Both conditions are needed: the newer forecast proves the fetch ran, and GONE proves the
        // redraw after it hid the spinner.
        TestServer.waitFor(() -> ApplicationModules.getInstance().getWeatherData(context, key).getUpdatedTime() > old.getUpdatedTime()
                && widgets.getViewFor(big).findViewById(R.id.iv_refresh_widget_animation).getVisibility() == View.GONE);
        assertEquals(View.GONE, widgets.getViewFor(big).findViewById(R.id.iv_refresh_widget_animation).getVisibility());

        // The hourly list's factory is built for the same widget id; onCreate loads its rows, and
        // row 0's hour label is recorded before the page turns.
        com.torvavel.weather.forecast.app.widgets.hourly.HourlyRemoteViewsFactory hours = new com.torvavel.weather.forecast.app.widgets.hourly.HourlyRemoteViewsFactory(
                context, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, big));
        hours.onCreate();
        String first = ((TextView) hours.getViewAt(0).apply(context, null).findViewById(R.id.tv_day_item_widget_hourly)).getText().toString();
        // The next-page action moves this widget's hourly page; onDataSetChanged reloads the
        // factory, so row 0 must now show a different hour.
        new WidgetProvider_4x4().onReceive(context, new Intent(context, WidgetProvider_4x4.class)
                .putExtra("com.dailyforecast.weatherWIDGET_ACTION", "com.dailyforecast.weather.WIDGET_HOURLY_NEXT")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, big));
        hours.onDataSetChanged();
        String second = ((TextView) hours.getViewAt(0).apply(context, null).findViewById(R.id.tv_day_item_widget_hourly)).getText().toString();
        assertTrue(!first.equals(second));
    }

    @Test
    public void refreshesOfTwoPlacesInOneServiceFetchBoth() throws Exception {
        TestServer.ensureRunning();
        // Two keys are handled one after the other by a single service instance, and both must end
        // up fetched; the second request must not be dropped.
        String[] keys = {WeatherUtils.buildLocationKey(48.8566, 2.3522), WeatherUtils.buildLocationKey(-12.0464, -77.0428)};
        savePlaceWithWeather(context, "Paris, France", 48.8566, 2.3522);
        savePlaceWithWeather(context, "Lima, Peru", -12.0464, -77.0428);
        // One shared backdated time, so each forecast's updated time rising above it shows that
        // its own fetch was saved.
        long old = System.currentTimeMillis() - 31 * 60 * 1000;
        for (String key : keys) {
            WeatherEntity kept = ApplicationModules.getInstance().getWeatherData(context, key);
            kept.setUpdatedTime(old);
            ApplicationModules.getInstance().saveWeatherData(context, key, kept);
        }
        WidgetService service = org.robolectric.Robolectric.buildService(WidgetService.class).create().get();
        for (String key : keys) {
            service.onHandleWork(new Intent().putExtra("com.dailyforecast.weatherWIDGET_REFRESH", "com.dailyforecast.weatherWIDGET_REFRESH").putExtra("ADDRESS_ENTITY_ID", key));
        }
        // Fetches complete asynchronously, so both are awaited together before the per-key
        // assertions, whose message names any key left unfetched.
        TestServer.waitFor(() -> ApplicationModules.getInstance().getWeatherData(context, keys[0]).getUpdatedTime() > old
                && ApplicationModules.getInstance().getWeatherData(context, keys[1]).getUpdatedTime() > old);

        for (String key : keys) {
            assertTrue(key, ApplicationModules.getInstance().getWeatherData(context, key).getUpdatedTime() > old);
        }
    }

    @Test
    public void aRefreshTappedOfflineEndsSoThePlaceCanBeAskedAgain() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Only the place is stored, with no forecast and no server started, so nothing can be
        // loaded for it.
        Preference.addDataBase(context, MainActivityTest.place("Paris, France", 48.8566, 2.3522));
        String key = WeatherUtils.buildLocationKey(48.8566, 2.3522);
        // A null active network makes the device look offline, so the fetch cannot proceed.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int big = widgets.createWidget(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        tapRefresh(widgets, big);
        refreshInTheService(key);
        TestServer.waitFor(() -> widgets.getViewFor(big).findViewById(R.id.iv_refresh_widget_animation).getVisibility() == View.GONE);
        assertEquals(View.GONE, widgets.getViewFor(big).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        // The key must leave WidgetDataCache's requested set once the refresh ends; otherwise a
        // later refresh of this place could be ignored.
        assertFalse(WidgetDataCache.requestedLocationKeys.contains(key));
    }

    @Test
    public void aRefreshWithTheScreenOffQueuesNoFurtherWork() throws Exception {
        TestServer.ensureRunning();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        savePlaceWithWeather(context, "Lima, Peru", -12.0464, -77.0428);
        String key = WeatherUtils.buildLocationKey(-12.0464, -77.0428);
        WeatherEntity old = ApplicationModules.getInstance().getWeatherData(context, key);
        old.setUpdatedTime(System.currentTimeMillis() - 40 * 60 * 1000);
        ApplicationModules.getInstance().saveWeatherData(context, key, old);
        // A non-interactive power state is the screen-off case.
        shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(false);
        int big = widgets.createWidget(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        text(widgets, big, R.id.tv_widget_address_name);
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        // Clears any jobs scheduled while the widget was created, so only work queued by this
        // refresh could show up below.
        jobs.cancelAll();

        refreshInTheService(key);
        // Redraws go through AsyncTask's serial executor, which runs tasks in order. Queuing a
        // countdown behind them and waiting for it, for up to 10 s, means every earlier task there
        // has run.
        CountDownLatch redrawsDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(redrawsDone::countDown);
        redrawsDone.await(10, TimeUnit.SECONDS);
        // Drains the main looper so anything those tasks posted back has run before the scheduler
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }
}
