/*
 * Robolectric tests for the main screen's navigation drawer. Each test saves Paris as the only
 * place, sets KEY_REMEMBER and starts MainActivity through MainActivityTest.startWithForecast.
 * Drawer views are found through the static MainActivity.navigationDrawerFragment, and clicks are
 * followed by a one-second looper advance so delayed work runs before the started intent is read.
 * The tests cover entries that start activities or chooser intents, toggles that save settings,
 * the unit dialog, and the drawer lock around My places.
 */
package com.torvavel.weather.forecast.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dailyforecast.weather.R;
import com.torvavel.weather.forecast.app.MainActivity;
import com.torvavel.weather.forecast.app.MainActivityTest;
import com.torvavel.weather.forecast.app.TestServer;
import com.torvavel.weather.forecast.app.activities.MyLocationActivity;
import com.torvavel.weather.forecast.app.database.Preference;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.news.WeatherNewsHelper;
import com.torvavel.weather.forecast.app.radar.RadarActivity;
import com.torvavel.weather.forecast.app.service.ServiceLockScreen;
import com.torvavel.weather.forecast.app.weather.WeatherGlobals;
import com.torvavel.weather.forecast.app.widget_guide.AppWidgetsGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {
    /**
     * Set anew by setUp before each test.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
        Preference.addDataBase(RuntimeEnvironment.getApplication(), MainActivityTest.place("Paris, France", 48.8566, 2.3522));
        // Set to "true", the value the first-run Done button saves, before the main screen starts.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", RuntimeEnvironment.getApplication());
        activity = MainActivityTest.startWithForecast();
    }

    /**
     * Reaches views through MainActivity's static fragment field. It only works while the activity
     * from setUp is live.
     */
    private View drawer(int id) {
        return MainActivity.navigationDrawerFragment.getView().findViewById(id);
    }

    private Intent click(int id) {
        drawer(id).performClick();
        // Advancing one second rather than idling also runs work posted with a delay, such as a
        // launch after the drawer closes. The returned intent is null when nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Share, feedback and report entries wrap their intent in a chooser, and the real intent sits
     * in EXTRA_INTENT.
     */
    private static Intent chosen(Intent chooser) {
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void eachEntryClosesTheDrawerAndDoesItsOwnThing() {
        assertEquals(MyLocationActivity.class.getName(), click(R.id.llLocation).getComponent().getClassName());
        Intent radar = click(R.id.llWeatherRadar);
        assertEquals(RadarActivity.class.getName(), radar.getComponent().getClassName());
        // Radar is given the name of the saved place, Paris.
        assertEquals("Paris, France", radar.getStringExtra("ADDRESS_NAME"));
        assertEquals(Intent.ACTION_SEND, chosen(click(R.id.llShare)).getAction());
        assertTrue(click(R.id.llRate).getDataString().startsWith("market://details?id="));
        assertTrue(click(R.id.llMoreApp).getDataString().startsWith("market://search"));
        Intent mail = chosen(click(R.id.llfeedback));
        assertEquals("mailto:" + WeatherGlobals.WEATHER_EMAIL, mail.getDataString());
        // The subject is "Feedback " followed by WEATHER_SHARED_PREFS and the literal "9.71".
        assertEquals("Feedback " + WeatherGlobals.WEATHER_SHARED_PREFS + "9.71", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(chosen(click(R.id.ll_report_problem)).getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Problem report"));
        assertEquals(AppWidgetsGuideActivity.class.getName(), click(R.id.ll_weather_widgets).getComponent().getClassName());
        // Unit settings starts no activity. Instead it shows a dialog fragment tagged "dialog".
        click(R.id.ll_unit_settings);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog").isVisible());
        assertEquals("Version 1.0", ((TextView) drawer(R.id.tv_version)).getText().toString());
        // Home only has to close the drawer.
        click(R.id.llHome);
        assertFalse(NavigationDrawerFragment.drawerLayout.isDrawerOpen(NavigationDrawerFragment.drawerView));
    }

    @Test
    public void togglesSaveTheirSettingAndTellTheApp() {
        // Each toggle writes its own key. String-typed keys store "true" and boolean ones are read
        // with getBooleanSPR. The temperature toggle also changes the current page's unit to °F at
        // once.
        drawer(R.id.tgTemperature).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", activity));
        TextView unit = MainActivityTest.currentPage(activity).findViewById(R.id.tv_location_unit);
        assertEquals("°F", unit.getText().toString());
        drawer(R.id.tg_time_format_menu).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", activity));
        drawer(R.id.tg_alarm).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", activity));
        drawer(R.id.tg_notifi_ongoing).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", activity));
        drawer(R.id.tg_hide_bg).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_HIDE_BG_IMAGE", activity));
        drawer(R.id.tg_daily_weather_news).performClick();
        // The news toggle is checked through WeatherNewsHelper rather than a key.
        assertTrue(WeatherNewsHelper.isFeatureAvailable(activity));

        // Overlay permission is granted first, then enabling the lock screen saves the key and
        // starts ServiceLockScreen. The loop drains every started service, because others may have
        // been started before it.
        ShadowSettings.setCanDrawOverlays(true);
        drawer(R.id.tg_lock_screen).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", activity));
        java.util.List<String> started = new java.util.ArrayList<>();
        for (Intent service; (service = shadowOf(activity).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(ServiceLockScreen.class.getName()));
        // Turning it off asks for confirmation. The key reads false only after the positive button
        // and an idle.
        drawer(R.id.tg_lock_screen).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", activity));
    }

    @Test
    public void theUnitDialogSavesItsPicksAndThePageShowsThem() {
        click(R.id.ll_unit_settings);
        // The dialog's views are reached through the DialogFragment's window decor view.
        View dialog = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.rl_distance_format).performClick();
        com.afollestad.materialdialogs.MaterialDialog picker = (com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog();
        android.support.v7.widget.RecyclerView list = picker.getRecyclerView();
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        // Row 3 of the distance picker is expected to be knots. The label then shows "kt", and
        // Done stores "Knot" under WIND_SPEED_UNIT.
        list.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("kt", ((TextView) dialog.findViewById(R.id.tv_distance_format)).getText().toString());
        dialog.findViewById(R.id.tg_temperature).performClick();
        // Done, with temperature toggled, saves Fahrenheit and removes the fragment. The page
        // details then contain " kt " and the unit shows °F.
        dialog.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Knot", com.utility.SharedPreference.getString(activity, "WIND_SPEED_UNIT", ""));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", activity));
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        TextView details = MainActivityTest.currentPage(activity).findViewById(R.id.tv_location_details);
        assertTrue(details.getText().toString().contains(" kt "));
        assertEquals("°F", ((TextView) MainActivityTest.currentPage(activity).findViewById(R.id.tv_location_unit)).getText().toString());
    }

    @Test
    public void theDrawerOpensAgainAfterMyPlaces() {
        // Opening My places locks the drawer closed. Delivering a canceled result for that intent
        // unlocks it.
        Intent myPlaces = click(R.id.llLocation);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, NavigationDrawerFragment.drawerLayout.getDrawerLockMode(NavigationDrawerFragment.drawerView));
        shadowOf(activity).receiveResult(myPlaces, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, NavigationDrawerFragment.drawerLayout.getDrawerLockMode(NavigationDrawerFragment.drawerView));
    }

    @Test
    public void myPlacesTappedOfflineLeavesTheDrawerUnlocked() {
        // With no active network, tapping My places must leave the drawer unlocked.
        shadowOf((android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.llLocation);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, NavigationDrawerFragment.drawerLayout.getDrawerLockMode(NavigationDrawerFragment.drawerView));
    }
}
