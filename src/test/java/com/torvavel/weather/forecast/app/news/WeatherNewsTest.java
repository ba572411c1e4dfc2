/*
 * Drives the weather news card. Turning the option on starts ScreenService; a screen-on broadcast
 * then starts GetDataService, and that service shows a dialog with the saved place's weather.
 * Under Robolectric the tests build each service from the intent the app tried to start, and idle
 * the main looper so broadcasts and posted work run. Places and weather are saved beforehand
 * through WidgetsTest, Preference and ApplicationModules, and what the card shows depends on how
 * old that weather is.
 */
package com.torvavel.weather.forecast.app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dailyforecast.weather.R;
import com.torvavel.weather.forecast.app.BaseApplication;
import com.torvavel.weather.forecast.app.MainActivity;
import com.torvavel.weather.forecast.app.MainActivityTest;
import com.torvavel.weather.forecast.app.TestServer;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.Preference;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.widgets.WidgetsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeatherNewsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // The app's in-front flag is static: an earlier test's screen may have left it on.
    @Before
    public void appInBackground() {
        BaseApplication.markInactive();
    }

    /**
     * Returns the service the broadcast caused to be started, or null if none.
     * getNextStartedService also removes it from the shadow's list, so each call sees only new
     * starts.
     */
    private Intent screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    // Butter Knife lets one click through per main-loop turn.
    private void click(Dialog card, int id) {
        card.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates GetDataService directly rather than waiting for a screen-on broadcast; the card is
     * the latest dialog Robolectric recorded.
     */
    private Dialog showCard() throws Exception {
        TestServer.ensureRunning();
        WidgetsTest.savePlaceWithWeather(app, "Paris, France", 48.8566, 2.3522);
        Robolectric.buildService(GetDataService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theOptionWatchesTheScreenAndTheCardShowsOnceADay() throws Exception {
        WeatherNewsHelper.setWeatherNewsEnabled(app, true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenService.class.getName(), started.getComponent().getClassName());
        // The service is created and started from the very intent the option produced, the way
        // Android would run it.
        ServiceController<ScreenService> screen = Robolectric.buildService(ScreenService.class, started).create().startCommand(0, 1);
        WeatherNewsHelper.setWeatherNewsEnabled(app, false);
        assertNull(screenOn());
        WeatherNewsHelper.setWeatherNewsEnabled(app, true);
        // Turning the option back on starts ScreenService again.
        assertEquals(started.getComponent(), shadowOf(app).getNextStartedService().getComponent());

        // The first screen-on of the day starts GetDataService.
        assertEquals(GetDataService.class.getName(), screenOn().getComponent().getClassName());
        Dialog card = showCard();
        assertTrue(card.isShowing());
        assertEquals("Paris, France", ((TextView) card.findViewById(R.id.tv_address_name)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_turn_off_feature).getVisibility());
        click(card, R.id.btn_got_it);
        assertFalse(card.isShowing());

        // A second screen-on on the same day starts nothing, because the card shows only once a
        // day.
        assertNull(screenOn());
        screen.destroy();
    }

    @Test
    public void moreDetailsAndTheSettingsLinkOpenTheApp() throws Exception {
        Dialog card = showCard();
        click(card, R.id.btn_more_details);
        // More details closes the card before MainActivity is opened.
        assertFalse(card.isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        card = showCard();
        click(card, R.id.tv_link_app_settings);
        Intent settings = shadowOf(app).getNextStartedActivity();
        // The settings link opens the app with an OPEN_APP_SETTINGS extra whose value is its own
        // key.
        assertEquals("OPEN_APP_SETTINGS", settings.getStringExtra("OPEN_APP_SETTINGS"));
    }

    @Test
    public void weatherKeptUnderFifteenMinutesIsShownAndKeepsItsFetchTime() throws Exception {
        TestServer.ensureRunning();
        WidgetsTest.savePlaceWithWeather(app, "Paris, France", 48.8566, 2.3522);
        WeatherEntity kept = ApplicationModules.getInstance().getWeatherData(app, "48.8566,2.3522");
        // Ten minutes ago (600000 ms) is inside the fifteen-minute window, so the card must use
        // the kept weather. An unchanged updated time after the card shows proves that no new
        // fetch replaced it.
        long fetched = System.currentTimeMillis() - 10 * 60 * 1000;
        kept.setUpdatedTime(fetched);
        ApplicationModules.getInstance().saveWeatherData(app, "48.8566,2.3522", kept);
        Robolectric.buildService(GetDataService.class).create();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(fetched, ApplicationModules.getInstance().getWeatherData(app, "48.8566,2.3522").getUpdatedTime());
    }

    @Test
    public void aCardWithNothingToShowClosesAndEndsItsService() {
        Preference.addDataBase(app, MainActivityTest.place("Paris, France", 48.8566, 2.3522));
        WeatherEntity empty = new WeatherEntity();
        // Stamped with the current time so it counts as fresh, but with no fields set there is
        // nothing for the card to show.
        empty.setUpdatedTime(System.currentTimeMillis());
        ApplicationModules.getInstance().saveWeatherData(app, "48.8566,2.3522", empty);
        GetDataService service = Robolectric.buildService(GetDataService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With nothing to show, the card closes and the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
