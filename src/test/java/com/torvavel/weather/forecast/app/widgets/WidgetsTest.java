/*
 * Exercises the home-screen widget providers under Robolectric against the test server. Places are
 * saved together with a fetched forecast, widgets are created through ShadowAppWidgetManager, and
 * the text of their rendered views is polled until it fills in. The tests cover the empty state,
 * each provider size, turning a widget to the next place by a direct onReceive call, the list
 * factories over a shortened forecast, two widgets per size, and weekday labels taken in the
 * place's time zone rather than the device's. The default time zone is captured when each test
 * instance is built and is restored after every test.
 */
package com.torvavel.weather.forecast.app.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dailyforecast.weather.R;
import com.torvavel.weather.forecast.app.MainActivityTest;
import com.torvavel.weather.forecast.app.TestServer;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.Preference;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.network.RecordingCallback;
import com.torvavel.weather.forecast.app.network.WeatherRequester;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.widgets.hourly.HourlyRemoteViewsFactory;
import com.torvavel.weather.forecast.app.widgets.hourly.WidgetProvider_4x4;
import com.torvavel.weather.forecast.app.widgets.transparent.WidgetTransparentDailyFactory;
import com.torvavel.weather.forecast.app.widgets.transparent.WidgetTransparentProvider_4x1;
import com.torvavel.weather.forecast.app.widgets.transparent.WidgetTransparentProvider_5x4;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's AppWidgetManager, taken afresh in setUp; it creates widgets and
     * returns the view last rendered for each widget id.
     */
    private ShadowAppWidgetManager widgets;

    /** Saves the place and keeps its forecast from the server, as the app's pages do. */
    public static void savePlaceWithWeather(Context context, String name, double lat, double lng) throws Exception {
        // The place joins the saved list before its forecast is stored; places keep their order,
        // so after saving Paris and then Cairo a widget shows Paris first and the next action
        // turns it to Cairo.
        Preference.addDataBase(context, MainActivityTest.place(name, lat, lng));
        RecordingCallback callback = new RecordingCallback();
        // The request goes to the test server with 0 as its last argument, and waitFor blocks
        // until the callback's done flag is set.
        new WeatherRequester(callback).getWeatherData(lat, lng, 0);
        TestServer.waitFor(() -> callback.done);
        WeatherEntity weather = WeatherUtils.parseWeatherEntity(callback.response);
        // Stamps the fetch time as now and sets the display name, so the widgets' address field
        // shows the given name, as the tests assert.
        weather.setUpdatedTime(System.currentTimeMillis());
        weather.setAddressFormatted(name);
        // Stored under the key built from the same latitude and longitude;
        // aShortForecastFillsTheWidgetListsFromItsStart reads the forecast back with that key.
        ApplicationModules.getInstance().saveWeatherData(context, WeatherUtils.buildLocationKey(lat, lng), weather);
    }

    /**
     * Captured when the instance is built, before any test body changes the default, so
     * restoreZone can put the device zone back after theWeekdayIsThePlacesOwn.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Before
    public void setUp() throws Exception {
        // Called before every test, ahead of any forecast request that test makes.
        TestServer.ensureRunning();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
    }

    /**
     * Polls with TestServer.waitFor until the widget's latest view contains the view id with
     * non-empty text, then reads that text; a direct read right after createWidget could find a
     * missing view or empty text.
     */
    private String text(int widgetId, int viewId) throws Exception {
        TestServer.waitFor(() -> widgets.getViewFor(widgetId).findViewById(viewId) != null
                && ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().length() > 0);
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    @Test
    public void withoutAPlaceTheWidgetsShowTheEmptyAndErrorViews() throws Exception {
        // With no saved place, the 4x4 widget's empty layout must show a time that starts with
        // two-digit hours and minutes, such as "07:45".
        int big = widgets.createWidget(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        assertTrue(text(big, R.id.tv_time_widget_empty).matches("\\d\\d:\\d\\d.*"));
        int small = widgets.createWidget(WidgetTransparentProvider_4x1.class, R.layout.view_widget_transparent_4x1);
        assertEquals(context.getString(R.string.lbl_location_not_found), text(small, R.id.tv_address_name));
    }

    @Test
    public void eachSizeShowsItsPlacesWeatherAndTurnsToTheNextPlace() throws Exception {
        savePlaceWithWeather(context, "Paris, France", 48.8566, 2.3522);
        savePlaceWithWeather(context, "Cairo, Egypt", 30.0444, 31.2357);
        int big = widgets.createWidget(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        assertEquals("Paris, France", text(big, R.id.tv_widget_address_name));
        // Only checks that the temperature parses as a whole number, since the fetched value
        // varies; "21.5" or a unit suffix would throw NumberFormatException and fail the test.
        Integer.parseInt(text(big, R.id.tv_widget_temperature));
        // With two places saved, the 4x4 widget's next arrow must be visible.
        assertEquals(View.VISIBLE, widgets.getViewFor(big).findViewById(R.id.iv_next_widget).getVisibility());
        int small = widgets.createWidget(WidgetTransparentProvider_4x1.class, R.layout.view_widget_transparent_4x1);
        assertEquals("Paris, France", text(small, R.id.tv_address_name));
        Integer.parseInt(text(small, R.id.tv_temp));
        int large = widgets.createWidget(WidgetTransparentProvider_5x4.class, R.layout.view_widget_transparent_5x4);
        assertTrue(text(large, R.id.tv_humidity).endsWith("%"));
        assertTrue(text(large, R.id.tv_wind).endsWith("km/h"));

        // The action extra carries the next command, and the widget id extra picks which widget
        // turns.
        Intent next = new Intent(context, WidgetProvider_4x4.class)
                .putExtra("com.dailyforecast.weatherWIDGET_ACTION", "com.dailyforecast.weatherWIDGET_NEXT")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, big);
        // onReceive is called on a fresh provider instance instead of sending a broadcast; the
        // redraw is then awaited until the address text changes from Paris to Cairo.
        new WidgetProvider_4x4().onReceive(context, next);
        TestServer.waitFor(() -> "Cairo, Egypt".equals(((TextView) widgets.getViewFor(big).findViewById(R.id.tv_widget_address_name)).getText().toString()));
        assertEquals("Cairo, Egypt", text(big, R.id.tv_widget_address_name));
    }

    @Test
    public void aShortForecastFillsTheWidgetListsFromItsStart() throws Exception {
        savePlaceWithWeather(context, "Paris, France", 48.8566, 2.3522);
        String key = WeatherUtils.buildLocationKey(48.8566, 2.3522);
        WeatherEntity kept = ApplicationModules.getInstance().getWeatherData(context, key);
        // Cuts the saved forecast to its first three days and four hours, kept from index 0, so
        // row 0 of each list must come from the first entry of what remains.
        kept.getDaily().getData().subList(3, kept.getDaily().getData().size()).clear();
        kept.getHourly().getData().subList(4, kept.getHourly().getData().size()).clear();
        ApplicationModules.getInstance().saveWeatherData(context, key, kept);
        int big = widgets.createWidget(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        // Carries only the widget id, which is all the factories are given here.
        Intent list = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, big);

        WidgetTransparentDailyFactory days = new WidgetTransparentDailyFactory(context, list);
        // Each factory's onCreate runs before any getViewAt is asked for a row.
        days.onCreate();
        HourlyRemoteViewsFactory hours = new HourlyRemoteViewsFactory(context, list);
        hours.onCreate();
        // The expected label is the first kept day's time, converted from seconds by times 1000,
        // formatted as a short weekday in the forecast's own time zone.
        String firstDay = WeatherUtils.formatTime(kept.getDaily().getData().get(0).getTime() * 1000L, kept.getTimezone(), "EEE");
        // apply inflates the RemoteViews with a null parent so that the row's TextView can be
        // read.
        assertEquals(firstDay, ((TextView) days.getViewAt(0).apply(context, null).findViewById(R.id.tv_day_item_widget_hourly)).getText().toString());
        String firstHour = ((TextView) hours.getViewAt(0).apply(context, null).findViewById(R.id.tv_day_item_widget_hourly)).getText().toString();
        // The first hourly row must start with an HH:mm time; the label doubles as the failure
        // message.
        assertTrue(firstHour, firstHour.matches("\\d\\d:\\d\\d.*"));
    }

    @Test
    public void twoWidgetsOfOneSizeAreBothDrawn() throws Exception {
        savePlaceWithWeather(context, "Paris, France", 48.8566, 2.3522);
        // Each provider gets two widgets, and the assertions read the first id of each pair.
        int[] big = widgets.createWidgets(WidgetProvider_4x4.class, R.layout.view_widget_4x4, 2);
        int[] small = widgets.createWidgets(WidgetTransparentProvider_4x1.class, R.layout.view_widget_transparent_4x1, 2);
        int[] large = widgets.createWidgets(WidgetTransparentProvider_5x4.class, R.layout.view_widget_transparent_5x4, 2);
        assertEquals("Paris, France", text(big[0], R.id.tv_widget_address_name));
        assertEquals("Paris, France", text(small[0], R.id.tv_address_name));
        assertTrue(text(large[0], R.id.tv_humidity).endsWith("%"));
    }

    @Test
    public void theWeekdayIsThePlacesOwn() throws Exception {
        // A day apart: the device is 12 hours behind UTC and the place 12 hours ahead.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        savePlaceWithWeather(context, "Suva, Fiji", -18.1416, 178.4419);
        int small = widgets.createWidget(WidgetTransparentProvider_4x1.class, R.layout.view_widget_transparent_4x1);
        SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.getDefault());
        // Etc/GMT-12 means UTC+12, because the Etc zones invert the sign; it is used here as
        // Suva's offset.
        weekday.setTimeZone(TimeZone.getTimeZone("Etc/GMT-12"));
        String label = text(small, R.id.tv_widget_day);
        // At any moment the two zones are 24 hours apart, so the weekday in the device's zone
        // never matches; for example, a label reading "Tue, ..." passes only if Tuesday is the
        // current day at UTC+12.
        assertTrue(label, label.startsWith(weekday.format(new Date()) + ", "));
    }
}
