package com.torvavel.weather.forecast.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.torvavel.weather.forecast.app.database.Preference;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.Location.Geometry;
import com.torvavel.weather.forecast.app.models.Location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    public static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    public static View currentPage(MainActivity activity) {
        CustomViewPager pager = activity.findViewById(R.id.pager);
        return ((LocationPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
        Preference.addDataBase(RuntimeEnvironment.getApplication(), place("Paris, France", 48.8566, 2.3522));
    }

    @Test
    public void thePlacesPageShowsItsForecastFromTheServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TextView temperature = currentPage(activity).findViewById(R.id.tv_location_temperature);
        TestServer.waitFor(() -> temperature.getText().length() > 0);

        assertEquals("Paris, France", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        Integer.parseInt(temperature.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_splash).getVisibility());
    }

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
        assertEquals(5, pager.getAdapter().getCount());

        pager.setCurrentItem(2, false);
        assertEquals("Rome, Italy", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        pager.setCurrentItem(4, false);
        indicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0, false);
        indicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void theDaysOpenFromThePageAndBackReturnsToIt() throws Exception {
        MainActivity activity = startWithForecast();
        currentPage(activity).findViewById(R.id.tv_location_more_days).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView days = activity.findViewById(R.id.lvDay);
        assertEquals(8, days.getAdapter().getCount());
        assertNotNull(activity.dailyFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aDaysHoursAreFetchedAndARowShowsItsDetails() throws Exception {
        MainActivity activity = startWithForecast();
        androidx.recyclerview.widget.RecyclerView week = currentPage(activity).findViewById(R.id.rv_location_daily);
        week.measure(0, 0);
        week.layout(0, 0, 1000, 2000);
        week.getChildAt(1).findViewById(R.id.rl_day_of_week).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView hours = activity.findViewById(R.id.lvHour);
        TestServer.waitFor(() -> hours.getAdapter() != null);
        assertEquals(24, hours.getAdapter().getCount());

        View row = hours.getAdapter().getView(0, null, hours);
        row.findViewById(R.id.tv_detail_weather_item).performClick();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
    }

    @Test
    public void backAsksForFeedbackOnceThenOffersTheExitDialog() throws Exception {
        MainActivity activity = startWithForecast();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        android.app.AlertDialog prompt = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.isFinishing());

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
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new android.content.Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.network_not_found), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        CustomViewPager pager = activity.findViewById(R.id.pager);
        Object before = pager.getAdapter();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.sendBroadcast(new android.content.Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pager.getAdapter() != before);
        assertEquals("Paris, France", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void withoutGpsTheNetworkAddressGivesTheFirstPage() throws Exception {
        com.torvavel.weather.forecast.app.database.PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.tvTitle);
        TestServer.waitFor(() -> title.getText().toString().startsWith("London"));
        assertEquals("London,United Kingdom", title.getText().toString());
        TextView temperature = currentPage(activity).findViewById(R.id.tv_location_temperature);
        TestServer.waitFor(() -> temperature.getText().length() > 0);
        Integer.parseInt(temperature.getText().toString());
    }
}
