/*
 * Exercises the lock-screen overlay under Robolectric. ServiceLockScreen is a screen watcher: it
 * registers a LockScreenReceiver that starts the LockScreen overlay service on screen-on and stops
 * it on screen-off. The overlay's own view is read back from the shadow window manager. setUp
 * saves a place with kept weather, turns the lock-screen preference on and grants overlay
 * permission, so every overlay built afterwards has data to show. Tests then drive its views with
 * synthetic drags and clicks, and check which windows remain, which services and activities were
 * started or stopped, and which preferences changed.
 */
package com.torvavel.weather.forecast.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dailyforecast.weather.R;
import com.torvavel.weather.forecast.app.TestServer;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.receiver.LockScreenReceiver;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.widgets.WidgetsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Called before any place is saved or service is built, so everything after it finds the
        // server up.
        TestServer.ensureRunning();
        // These coordinates are the ones later tests read back under the key "48.8566,2.3522".
        WidgetsTest.savePlaceWithWeather(app, "Paris, France", 48.8566, 2.3522);
        // Must start true, because the menu test below expects Done to flip it to false.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        // Robolectric's settings shadow reports overlay permission as granted for every test in
        // this class.
        ShadowSettings.setCanDrawOverlays(true);
        // The app's in-front flag is static: an earlier test's screen may have left it on.
        com.torvavel.weather.forecast.app.BaseApplication.markInactive();
    }

    /**
     * Extracts Robolectric's window-manager shadow and returns every view added through it. Tests
     * take the last entry as the overlay just created, and later check that this view is no longer
     * in the list.
     */
    private static List<View> windows(Context context) {
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Sends one full gesture at y=10: a DOWN at fromX, ten MOVEs 10 ms apart stepping evenly to
     * toX, and an UP at toX 200 ms after the DOWN. For drag(bar, 10, 495) the moves land at 58.5,
     * 107, 155.5 and so on up to 495, since the step arithmetic is done in float.
     */
    private static void drag(View view, float fromX, float toX) {
        // Every event shares this down time, so the view treats them as a single gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    /**
     * Creating the watcher must register a screen-off LockScreenReceiver. The broadcasts below
     * reach it only once the main looper is idled, and destroying the watcher must unregister it.
     */
    @Test
    public void theWatcherStartsTheOverlayOnScreenOnAndStopsItOnScreenOff() {
        ServiceController<ServiceLockScreen> watcher = Robolectric.buildService(ServiceLockScreen.class).create();
        boolean watching = false;
        // The |= keeps the result true once any registered receiver matches, so other receivers in
        // the list do not affect it.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            watching |= wrapper.broadcastReceiver instanceof LockScreenReceiver && wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF);
        }
        assertTrue(watching);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Broadcasts are delivered on the main looper; before idling, the receiver has not run and
        // no service start is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // After destroy no screen-off LockScreenReceiver may remain, or screen broadcasts would
        // keep starting and stopping the overlay.
        watcher.destroy();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(w -> w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF) && w.broadcastReceiver instanceof LockScreenReceiver));
    }

    @Test
    public void theOverlayShowsThePlacesWeatherAndTheUnlockBarClosesIt() throws Exception {
        // create() alone is enough: the overlay adds its window while being created, so its view
        // is already in the window list.
        LockScreen overlay = Robolectric.buildService(LockScreen.class).create().get();
        View content = windows(overlay).get(windows(overlay).size() - 1);
        TextView place = content.findViewById(R.id.tv_address_lock);
        // The weather text fills in asynchronously, so the test polls until the place name has
        // text before reading either field.
        TestServer.waitFor(() -> place != null && place.getText().length() > 0 && content.findViewById(R.id.tv_temperature_lock) != null);
        assertEquals("Paris, France", ((TextView) content.findViewById(R.id.tv_address_lock)).getText().toString());
        assertFalse(((TextView) content.findViewById(R.id.tv_temperature_lock)).getText().toString().isEmpty());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) content.getLayoutParams()).type);

        View bar = content.findViewById(R.id.iv_unlock);
        // Nothing lays out the overlay, so the bar is given a 500-pixel width by hand; the drag
        // from 10 to 495 then covers 485 of those pixels, 97%.
        bar.layout(0, 0, 500, 50);
        drag(bar, 10, 495);
        // Dragging to the end of the bar must remove the overlay's view from the window manager.
        assertFalse(windows(overlay).contains(content));
    }

    @Test
    public void aSwipeClosesTheOverlay() throws Exception {
        LockScreen overlay = Robolectric.buildService(LockScreen.class).create().get();
        View content = windows(overlay).get(windows(overlay).size() - 1);
        // The whole content is measured and laid out at 480x800 so the swipe view has real bounds;
        // the drag then spans 440 of the 480 pixels.
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 800);
        View swipe = content.findViewById(R.id.view_main_lock_screen);
        drag(swipe, 20, 460);
        assertFalse(windows(overlay).contains(content));
        assertNotNull(swipe);
    }

    /**
     * Builds a fresh overlay for each button and always takes the newest window, so an earlier
     * button's effect cannot hide the next one.
     */
    @Test
    public void itsButtonsOpenTheAppShareAndTheMenuTurnsTheLockScreenOff() throws Exception {
        LockScreen overlay = Robolectric.buildService(LockScreen.class).create().get();
        View content = windows(overlay).get(windows(overlay).size() - 1);
        TestServer.waitFor(() -> content.findViewById(R.id.iv_share_details_lock) != null && content.findViewById(R.id.iv_setting_lock) != null);
        content.findViewById(R.id.iv_share_details_lock).performClick();
        // Sharing must go through a chooser intent, not straight to a single app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());

        overlay = Robolectric.buildService(LockScreen.class).create().get();
        View again = windows(overlay).get(windows(overlay).size() - 1);
        TestServer.waitFor(() -> again.findViewById(R.id.iv_setting_lock) != null);
        again.findViewById(R.id.iv_setting_lock).performClick();
        // The settings button opens a dialog. Its toggle switches the lock screen off and Done
        // applies it: the preference is cleared, the watcher service is stopped and this overlay's
        // view is removed.
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.tg_lock_screen_menu).performClick();
        menu.findViewById(R.id.tvDoneLock).performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(windows(overlay).contains(again));

        overlay = Robolectric.buildService(LockScreen.class).create().get();
        View third = windows(overlay).get(windows(overlay).size() - 1);
        TestServer.waitFor(() -> third.findViewById(R.id.iv_camera_lock) != null);
        // The camera button must start an activity of the app's own package.
        third.findViewById(R.id.iv_camera_lock).performClick();
        assertEquals(app.getPackageName(), shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * The kept forecast holds the dew point in Fahrenheit, and the overlay must show it in
     * Celsius, rounded. For example, a stored 50 °F shows as "10".
     */
    @Test
    public void theDewPointIsInTheTemperaturesUnit() throws Exception {
        // Read before the overlay is built, so the expected value comes from the same stored
        // forecast the overlay displays.
        WeatherEntity kept = ApplicationModules.getInstance().getWeatherData(app, "48.8566,2.3522");
        LockScreen overlay = Robolectric.buildService(LockScreen.class).create().get();
        View content = windows(overlay).get(windows(overlay).size() - 1);
        TestServer.waitFor(() -> content.findViewById(R.id.tvDewPoint) != null && ((TextView) content.findViewById(R.id.tvDewPoint)).getText().length() > 0);
        assertEquals(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(kept.getCurrently().getDewPoint()))),
                ((TextView) content.findViewById(R.id.tvDewPoint)).getText().toString());
    }

    @Test
    public void afterABootTheScreenWatcherStartsWithTheOverlay() {
        // Calls the receiver directly with a boot broadcast, then drains every started service
        // without regard to order; both the overlay and the screen watcher must be among them.
        new LockScreenReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<String> started = new java.util.ArrayList<>();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(LockScreen.class.getName()));
        assertTrue(started.contains(ServiceLockScreen.class.getName()));
    }
}
