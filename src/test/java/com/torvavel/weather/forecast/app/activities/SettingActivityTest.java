package com.torvavel.weather.forecast.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dailyforecast.weather.R;
import com.torvavel.weather.forecast.app.MainActivity;
import com.torvavel.weather.forecast.app.TestServer;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tgTemperature_setting).performClick();
        activity.findViewById(R.id.tvDone).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("true", PreferenceHelper.getStringKey("KEY_REMEMBER", activity));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", activity));
        assertTrue(activity.isFinishing());
    }
}
