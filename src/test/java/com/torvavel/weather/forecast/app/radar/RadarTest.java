/*
 * Opens RadarActivity with the extras MainActivity passes and checks what its WebView is told to
 * load. The first load builds a page address from the place's coordinates and the radar type kept
 * in PreferenceHelper. Later layer changes and reloads go to the already loaded page as
 * javascript: URLs. A progress overlay and the WebView's visibility follow the page client's start
 * and finish callbacks, which the tests call themselves. Picking a type from the drop menu saves
 * it, so the next opening starts with that layer.
 */
package com.torvavel.weather.forecast.app.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dailyforecast.weather.R;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // What MainActivity.openRadar hands on for the shown place.
    private RadarActivity open() {
        Intent intent = new Intent(context, RadarActivity.class);
        intent.putExtra("ADDRESS_NAME", "Paris, France");
        intent.putExtra("ADDRESS_LAT", 48.8566);
        intent.putExtra("ADDRESS_LNG", 2.3522);
        // setup() takes the activity through create, start and resume; idling then lets work it
        // posted run.
        RadarActivity activity = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // Butter Knife lets one click through per main-loop turn.
    private void click(RadarActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastUrl(RadarActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view_radar)).getLastLoadedUrl();
    }

    private String text(RadarActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theRadarShowsThePlaceAndLoadsItsMapWithTheDefaultLayer() {
        RadarActivity radar = open();
        assertEquals("Paris, France", text(radar, R.id.tv_address_radar));
        assertEquals(context.getString(R.string.radar_type_radar), text(radar, R.id.tv_type_radar));
        // Passing the URL as the message shows it if the check fails. With no type saved, the
        // layer is radar.
        assertTrue(lastUrl(radar), lastUrl(radar).endsWith("?lat=48.8566&lng=2.3522&overlay=radar"));
        click(radar, R.id.btn_radar_reload);
        // Reload does not fetch the page again; it sends the current layer to the loaded page
        // through JavaScript.
        assertTrue(lastUrl(radar).startsWith("javascript:W.store.set('overlay', 'radar')"));

        // Robolectric's WebView renders nothing: the test tells the page's client how loading goes.
        WebView web = radar.findViewById(R.id.web_view_radar);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, lastUrl(radar), null);
        assertEquals(View.VISIBLE, radar.findViewById(R.id.rl_progress).getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());
        // After 90 seconds of main-looper time the progress overlay is gone even though the page
        // never reported finishing. The WebView, hidden when the page started, is shown only after
        // onPageFinished below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals(View.GONE, radar.findViewById(R.id.rl_progress).getVisibility());
        client.onPageFinished(web, lastUrl(radar));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, web.getVisibility());

        // the page goes on to another address, which is shown once it has loaded too
        client.onPageStarted(web, lastUrl(radar) + "&redirected", null);
        assertEquals(View.INVISIBLE, web.getVisibility());
        client.onPageFinished(web, lastUrl(radar) + "&redirected");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void aChosenTypeSwitchesTheLayerAndIsKeptForTheNextVisit() {
        RadarActivity radar = open();
        click(radar, R.id.iv_drop_menu);
        RecyclerView menu = radar.findViewById(R.id.rv_drop_menu);
        // Robolectric lays nothing out by itself; measuring and laying out the list creates its
        // item views, so getChildAt can return one.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 2000);
        assertEquals(6, menu.getAdapter().getItemCount());
        // The fourth of the six entries is the temperature layer.
        menu.getChildAt(3).performClick();
        assertEquals("temp", PreferenceHelper.getRadarType(context));
        assertEquals(context.getString(R.string.radar_type_temp), text(radar, R.id.tv_type_radar));
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
        // On an already loaded page the layer change goes through JavaScript, with the metric set
        // for temperature.
        assertEquals("javascript:W.overlays.temp.setMetric('°C')", lastUrl(radar));

        // A fresh activity reads the saved type back. The query carries overlay=temp and a metric,
        // where %C2%B0C is °C percent-encoded as UTF-8.
        assertTrue(lastUrl(open()).endsWith("&overlay=temp&metric=%C2%B0C"));
    }

    @Test
    public void offlineTheMenuStaysShutWithAToast() {
        RadarActivity radar = open();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(radar, R.id.iv_drop_menu);
        assertEquals(context.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        // The menu is not opened; the toast is the only response.
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
    }
}
