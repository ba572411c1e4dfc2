/*
 * Robolectric tests for PreferenceHelper's stored settings and the ad timers, all kept in the
 * application context's preferences. One test checks round trips of string, object and boolean
 * values and their defaults. The other moves the saved ad times back by chosen amounts and checks
 * the time gaps.
 */
package com.torvavel.weather.forecast.app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torvavel.weather.forecast.app.models.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsAreKeptAsTheTypeTheyWereSavedAs() {
        PreferenceHelper preferences = new PreferenceHelper();
        // Nothing is stored yet, so string and object reads give null. The static getters also
        // work when called through an instance.
        assertNull(preferences.getStringKey("KEY_REMEMBER", context));
        assertNull(PreferenceHelper.getObjectSPR("KEY_SETTINGS", Settings.class, context));
        Settings settings = new Settings();
        settings.isTemperatureF = true;
        PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", context);
        assertTrue(((Settings) preferences.getObjectSPR("KEY_SETTINGS", Settings.class, context)).isTemperatureF);
        // With no saved value, the supplied default true is returned.
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context, true));
        // Saving the weather-change flag under IS_NEED_UPDATE_CURRENT makes that key read true.
        PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_CURRENT);
        assertTrue(PreferenceHelper.getBooleanSPR(ApplicationModules.IS_NEED_UPDATE_CURRENT, context));
    }

    @Test
    public void adsWaitTwoAndTenMinutesAfterTheyShowed() {
        long now = System.currentTimeMillis();
        assertTrue(PreferenceHelper.canShowAdsGift(context));
        // 119 s ago is inside the two-minute gap and 121 s ago is past it. 9 minutes ago is still
        // inside OPA's ten-minute gap.
        PreferenceHelper.saveTimeShowAdsGift(context, now - 119 * 1000);
        assertFalse(PreferenceHelper.canShowAdsGift(context));
        PreferenceHelper.saveTimeShowAdsGift(context, now - 121 * 1000);
        assertTrue(PreferenceHelper.canShowAdsGift(context));
        PreferenceHelper.saveTimeShowAdsOPA(context, now - 9 * 60 * 1000);
        assertFalse(PreferenceHelper.canShowAdsOPA(context));
        assertEquals("", PreferenceHelper.getApiKeyFindLocation(context));
    }
}
