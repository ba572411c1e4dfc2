/*
 * Runs under Robolectric, which creates the app's application object, and checks what starting it
 * sets up: the static instance, a receiver registered for screen-on, and a request queue that is
 * the same object on every call.
 */
package com.torvavel.weather.forecast.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torvavel.weather.forecast.app.news.ScreenStateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void startingTheProcessWatchesTheScreenAndGivesOneRequestQueue() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertSame(app, BaseApplication.getInstance());
        boolean watching = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Passes if any registered receiver is a ScreenStateReceiver whose filter includes
            // screen-on; other receivers are ignored.
            watching |= wrapper.broadcastReceiver instanceof ScreenStateReceiver
                    && wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_ON);
        }
        assertTrue(watching);
        assertNotNull(app.getRequestQueue());
        // Two calls returning the same object show that the queue is made once and reused.
        assertSame(app.getRequestQueue(), app.getRequestQueue());
    }
}
