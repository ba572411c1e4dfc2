/*
 * Robolectric tests for the first-run settings screen. One test checks that Done saves the choices
 * and moves to MainActivity. The other picks a wind speed unit through the MaterialDialog list. It
 * then checks that pausing, resuming and recreating keep the pick and queue no address lookup. A
 * listener on the app's shared Volley queue records request tags so that absence can be asserted.
 */
package com.torvavel.weather.forecast.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;

import com.dailyforecast.weather.R;
import com.torvavel.weather.forecast.app.BaseApplication;
import com.torvavel.weather.forecast.app.MainActivity;
import com.torvavel.weather.forecast.app.TestServer;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.utility.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void startServer() throws Exception {
        TestServer.ensureRunning();
    }

    @Test
    public void theFirstRunShowsTheSettingsAndDoneOpensTheMainScreen() throws Exception {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        // Idling runs work the activity posted during setup before anything is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Toggling temperature before Done should make Done store "true" for both KEY_REMEMBER and
        // KEY_FAHRENHEIT_TEMPERATURE. It should also start MainActivity and finish this screen.
        activity.findViewById(R.id.tgTemperature_setting).performClick();
        activity.findViewById(R.id.tvDone).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", PreferenceHelper.getStringKey("KEY_REMEMBER", activity));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void comingBackToTheFirstRunScreenKeepsTheUnitPicked() throws Exception {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        TextView wind = activity.findViewById(R.id.tv_wind_speed_format);
        // Waits until the label shows distance_mi, so the later switch to km is a visible change
        // and not a leftover value.
        TestServer.waitFor(() -> wind.getText().toString().equals(activity.getString(R.string.distance_mi)));
        activity.findViewById(R.id.rl_wind_speed_format).performClick();
        // The dialog's list is laid out by hand so its rows exist. Row 1 is expected to be
        // kilometres.
        android.support.v7.widget.RecyclerView units = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        units.measure(0, 0);
        units.layout(0, 0, 500, 1000);
        units.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.distance_km), wind.getText().toString());

        // Only requests queued from here on are recorded. The lifecycle steps below must not queue
        // one tagged GET_ADDRESS_FROM_NETWORK.
        List<Object> lookups = new ArrayList<>();
        BaseApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                lookups.add(request.getTag());
            }
        });
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lookups.contains("GET_ADDRESS_FROM_NETWORK"));
        // The pick is saved as "Kmh" under WIND_SPEED_UNIT, separately from PreferenceHelper's
        // keys.
        assertEquals("Kmh", SharedPreference.getString(activity, "WIND_SPEED_UNIT", ""));

        // recreate builds a new activity instance, so the label is read through controller.get()
        // and must still show km.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lookups.contains("GET_ADDRESS_FROM_NETWORK"));
        assertEquals(activity.getString(R.string.distance_km), ((TextView) controller.get().findViewById(R.id.tv_wind_speed_format)).getText().toString());
    }
}
