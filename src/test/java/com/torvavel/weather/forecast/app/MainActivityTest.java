/*
 * Drives MainActivity under Robolectric against a local test server, which every setup makes sure
 * is running, with Paris saved as a place before each test. Helpers build places with coordinates,
 * start the activity and wait until the current page shows a temperature, find the view behind the
 * pager's current page, and imitate the location work finding the device's place. The tests cover
 * the wrap-around pager and its title, the daily and hourly screens and back navigation, the exit
 * prompts, connectivity changes, the current-location page, and how background reads reach the
 * main thread. Waiting is done by idling the main looper and by TestServer.waitFor with a
 * condition.
 */
package com.torvavel.weather.forecast.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dailyforecast.weather.R;
import com.torvavel.weather.forecast.app.adapters.LocationPagerAdapter;
import com.torvavel.weather.forecast.app.custom.CustomViewPager;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.Preference;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.Location.Geometry;
import com.torvavel.weather.forecast.app.models.Location.Location;
import com.torvavel.weather.forecast.app.models.weather.DataHour;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.util.WeatherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The geometry carries the coordinates that found reads to build the weather key for the
     * place.
     */
    public static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /**
     * Returns the view of the fragment behind the pager's current item. It is null until that
     * fragment has made its view.
     */
    public static View currentPage(MainActivity activity) {
        CustomViewPager pager = activity.findViewById(R.id.pager);
        return ((LocationPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
        // addDataBase saves a place, so every test starts with Paris as a place page.
        Preference.addDataBase(RuntimeEnvironment.getApplication(), place("Paris, France", 48.8566, 2.3522));
    }

    @Test
    public void thePlacesPageShowsItsForecastFromTheServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles the main looper through five seconds of fake time, so posts delayed up to that
        // long run before the page is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TextView temperature = currentPage(activity).findViewById(R.id.tv_location_temperature);
        // The temperature is filled only once the forecast has come from the test server, so the
        // test waits for text before checking.
        TestServer.waitFor(() -> temperature.getText().length() > 0);

        assertEquals("Paris, France", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // Throws, and so fails the test, unless the temperature text is a whole number.
        Integer.parseInt(temperature.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_splash).getVisibility());
    }

    /**
     * Shared by the tests below: starts the activity and returns once the first place page shows a
     * temperature.
     */
    public static MainActivity startWithForecast() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TextView temperature = currentPage(activity).findViewById(R.id.tv_location_temperature);
        TestServer.waitFor(() -> temperature.getText().length() > 0);
        return activity;
    }

    @Test
    public void pagesWrapRoundAndTheTitleFollowsThePage() throws Exception {
        Preference.addDataBase(RuntimeEnvironment.getApplication(), place("Rome, Italy", 41.9028, 12.4964));
        MainActivity activity = startWithForecast();
        CustomViewPager pager = activity.findViewById(R.id.pager);
        ViewPager.OnPageChangeListener indicator = activity.findViewById(R.id.indicatorHome);
        // With two places the adapter reports five pages, more than the places, and the extra
        // pages are what let the pager wrap.
        assertEquals(5, pager.getAdapter().getCount());

        pager.setCurrentItem(2, false);
        assertEquals("Rome, Italy", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        pager.setCurrentItem(4, false);
        // The test sends the idle state itself, because the jump here happens with no drag or
        // animation. An idle pager on the last page is moved to page 1; below, page 0 is moved to
        // page 3.
        indicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0, false);
        indicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void theDaysOpenFromThePageAndBackReturnsToIt() throws Exception {
        MainActivity activity = startWithForecast();
        // Opens the daily list from the current page; idling lets the fragment transaction run.
        currentPage(activity).findViewById(R.id.tv_location_more_days).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView days = activity.findViewById(R.id.lvDay);
        assertEquals(8, days.getAdapter().getCount());
        assertNotNull(activity.dailyFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());

        // Back through onKeyDown closes the daily screen rather than the activity. It shows the
        // pager again and empties the back stack.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * Measures and lays out the week list by hand so its rows exist as children. It then taps the
     * second row and waits until the hourly list has an adapter.
     */
    private static ListView openTomorrowsHours(MainActivity activity) throws Exception {
        androidx.recyclerview.widget.RecyclerView week = currentPage(activity).findViewById(R.id.rv_location_daily);
        week.measure(0, 0);
        week.layout(0, 0, 1000, 2000);
        week.getChildAt(1).findViewById(R.id.rl_day_of_week).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView hours = activity.findViewById(R.id.lvHour);
        TestServer.waitFor(() -> hours.getAdapter() != null);
        return hours;
    }

    @Test
    public void aDaysHoursAreFetchedAndARowShowsItsDetails() throws Exception {
        MainActivity activity = startWithForecast();
        ListView hours = openTomorrowsHours(activity);
        assertEquals(24, hours.getAdapter().getCount());

        View row = hours.getAdapter().getView(0, null, hours);
        // Pressure text ends with a space and the mbar unit; tapping the row's detail view must
        // open a dialog.
        assertTrue(((TextView) row.findViewById(R.id.tvPressure)).getText().toString().endsWith(" " + activity.getString(R.string.unit_mbar)));
        row.findViewById(R.id.tv_detail_weather_item).performClick();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
    }

    @Test
    public void backAsksForFeedbackOnceThenOffersTheExitDialog() throws Exception {
        MainActivity activity = startWithForecast();
        // The first back opens the feedback prompt. Its negative button finishes the activity, and
        // the 300 ms idle lets any delayed step of that run.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        android.app.AlertDialog prompt = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.isFinishing());

        // A second start does not show the feedback prompt again, so back opens the exit dialog,
        // and its positive button finishes the activity.
        MainActivity again = startWithForecast();
        again.onStop();
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(again.isFinishing());
    }

    @Test
    public void goingOfflineToastsAndComingBackReloadsThePages() throws Exception {
        MainActivity activity = startWithForecast();
        // Going offline is simulated by clearing the shadow's active network and broadcasting the
        // connectivity change; the activity must answer with the no-network toast.
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new android.content.Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.network_not_found), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        CustomViewPager pager = activity.findViewById(R.id.pager);
        // The old adapter is kept so the test can show that coming back online replaces it, while
        // the title stays on the first place.
        Object before = pager.getAdapter();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.sendBroadcast(new android.content.Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pager.getAdapter() != before);
        assertEquals("Paris, France", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void anIpLocationReplyThatCannotBeReadLeavesThePlaceAsItWas() throws Exception {
        MainActivity activity = startWithCurrentPlace();
        // Hands the activity an IP-location reply that cannot be read as a place, through the same
        // callback the network request uses.
        activity.onSuccess(com.torvavel.weather.forecast.app.network.RequestType.CURRENT_LOCATION_IP, "[\"country_code\"]", "");
        CountDownLatch read = new CountDownLatch(1);
        // Queues a task on the serial executor and waits for it, which guarantees the earlier
        // background read has ended; the idle then runs whatever that read posted.
        AsyncTask.SERIAL_EXECUTOR.execute(read::countDown);
        read.await();
        shadowOf(Looper.getMainLooper()).idle();

        // The title keeps the place saved by startWithCurrentPlace.
        assertEquals("London, United Kingdom", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void withoutGpsTheNetworkAddressGivesTheFirstPage() throws Exception {
        // Turns on the current-location page without granting location or enabling GPS, so the
        // place comes from the network lookup. The expected title has no space after the comma.
        com.torvavel.weather.forecast.app.database.PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.tvTitle);
        TestServer.waitFor(() -> title.getText().toString().startsWith("London"));
        assertEquals("London,United Kingdom", title.getText().toString());
        TextView temperature = currentPage(activity).findViewById(R.id.tv_location_temperature);
        TestServer.waitFor(() -> temperature.getText().length() > 0);
        Integer.parseInt(temperature.getText().toString());
    }

    @Test
    public void aDaysHoursAreKeptForEachPlace() throws Exception {
        // A second place is saved so the test can switch pages and compare the hours of two
        // places.
        Preference.addDataBase(RuntimeEnvironment.getApplication(), place("London, United Kingdom", 51.5074, -0.1278));
        MainActivity activity = startWithForecast();
        DataHour paris = (DataHour) openTomorrowsHours(activity).getAdapter().getItem(0);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        ((CustomViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2, false);
        // Waits for the new page's forecast before its week list is used.
        TextView temperature = currentPage(activity).findViewById(R.id.tv_location_temperature);
        TestServer.waitFor(() -> temperature.getText().length() > 0);

        DataHour london = (DataHour) openTomorrowsHours(activity).getAdapter().getItem(0);
        // The same hour with different temperatures shows that each place keeps its own hourly
        // data rather than reusing the first place's.
        assertEquals(paris.getTime(), london.getTime());
        assertNotEquals(paris.getTemperature(), london.getTemperature(), 0);
    }

    @Test
    public void placesReadInTheBackgroundReachThePagerOnTheMainThread() throws Exception {
        MainActivity activity = startWithForecast();
        CustomViewPager pager = activity.findViewById(R.id.pager);
        // Page count before the new place is read.
        int pages = pager.getAdapter().getCount();
        Preference.addDataBase(activity, place("Rome, Italy", 41.9028, 12.4964));
        // Blocks the serial executor, so the place read started by the broadcast cannot run until
        // the gate opens.
        CountDownLatch gate = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        // This broadcast makes the activity read the saved places in the background.
        activity.sendBroadcast(new Intent("com.exampledev.weather.location.service"));
        shadowOf(Looper.getMainLooper()).idle();
        gate.countDown();
        CountDownLatch read = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(read::countDown);
        read.await();

        // After the read has finished but before the main looper runs, the pager still has the old
        // count. That shows the result is posted to the main thread rather than applied from the
        // background thread.
        assertEquals(pages, pager.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pages + 1, pager.getAdapter().getCount());
    }

    /** What the location work does when it has found the device's place; waits for the place's forecast. */
    private static WeatherEntity found(MainActivity activity, Address place) throws Exception {
        // Saves the found place where the activity reads it and marks the current place's weather
        // as needing an update, then sends the broadcast the location work sends.
        PreferenceHelper.saveObjectSPR(place, "KEY_OBJECT_ADDRESS", activity);
        PreferenceHelper.saveKeyWeatherDataCurAllChange(activity, ApplicationModules.IS_NEED_UPDATE_CURRENT);
        activity.sendBroadcast(new Intent("com.exampledev.weather.location.service"));
        Location at = place.getGeometry().getLocation();
        String key = WeatherUtils.buildLocationKey(at.getLat(), at.getLng());
        // Returns once weather for the place's coordinate key is in the store.
        TestServer.waitFor(() -> ApplicationModules.getInstance().getWeatherData(activity, key) != null);
        return ApplicationModules.getInstance().getWeatherData(activity, key);
    }

    private static MainActivity startWithCurrentPlace() throws Exception {
        // Turns on the current-location page, with London as its saved place.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, RuntimeEnvironment.getApplication());
        PreferenceHelper.saveObjectSPR(place("London, United Kingdom", 51.5074, -0.1278), "KEY_OBJECT_ADDRESS", RuntimeEnvironment.getApplication());
        return startWithForecast();
    }

    @Test
    public void theLocationButtonJumpsToTheFirstPageOnlyOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants location and turns GPS on, so the location button can start a lookup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = startWithCurrentPlace();
        CustomViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(2, false);
        // Tapping the location button and then finding a place moves the pager to page 1. The
        // second find, without a tap, leaves the pager on page 2.
        activity.findViewById(R.id.ivLocation).performClick();
        found(activity, place("Westminster, United Kingdom", 51.4975, -0.1357));
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(2, false);
        found(activity, place("Camden, United Kingdom", 51.539, -0.1426));
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aPlaceFoundWhileAnotherPageIsShownReachesTheFirstPage() throws Exception {
        MainActivity activity = startWithCurrentPlace();
        CustomViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(2, false);
        WeatherEntity berlin = found(activity, place("Berlin, Germany", 52.52, 13.405));

        assertEquals("Berlin, Germany", berlin.getAddressFormatted());
        TextView temperature = ((LocationPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.tv_location_temperature);
        // The first page shows the stored temperature passed through fahrenheitToCelsius and
        // rounded. That shows the page was redrawn with the new place's forecast even though
        // another page was on screen.
        assertEquals(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(berlin.getCurrently().getTemperature()))), temperature.getText().toString());
    }
}
