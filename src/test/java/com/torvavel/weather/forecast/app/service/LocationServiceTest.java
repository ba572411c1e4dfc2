/*
 * Follows a GPS location from LocationService to a saved current address. The service asks the
 * LocationManager for a GPS location, then hands it to FetchAddressIntentService, which asks the
 * device's Geocoder and reports through a ResultReceiver. When that service cannot be started, web
 * geocoding on the test server supplies the address instead. Results end up in ApplicationModules
 * as the current address and in AddressStore under the coordinates as strings. Robolectric runs
 * none of this by itself, so the tests call service methods directly, deliver locations through
 * the LocationManager shadow and idle the main looper.
 */
package com.torvavel.weather.forecast.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import com.torvavel.weather.forecast.app.TestServer;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.util.AddressStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    /**
     * Captured at construction so restoreLocale can put back the default that the first test
     * changes.
     */
    private final Locale locale = Locale.getDefault();

    @Test
    public void aGpsFixBecomesTheCurrentPlaceThroughTheGeocoders() throws Exception {
        // The German locale writes decimals with a comma, yet the stored latitude must still read
        // "35.68".
        Locale.setDefault(Locale.GERMANY);
        TestServer.ensureRunning();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        // onHandleWork keeps running until the address is back, so it gets its own thread while
        // this one supplies the location. The wait ends once a GPS request is registered, or early
        // if that thread has already ended.
        Thread work = new Thread(() -> service.onHandleWork(new Intent()));
        work.start();
        TestServer.waitFor(() -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty() || !work.isAlive());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.68);
        fix.setLongitude(139.69);
        fix.setTime(System.currentTimeMillis());
        // Delivered to the listener registered above. Idling the main looper runs that listener,
        // which then starts FetchAddressIntentService.
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        Intent fetch = shadowOf(app).getNextStartedService();
        // The started intent is handled by calling onHandleIntent directly, since Robolectric does
        // not run intent services by itself. The work thread ends once the address is back.
        FetchAddressIntentService geocoder = Robolectric.buildIntentService(FetchAddressIntentService.class, fetch).create().get();
        geocoder.onHandleIntent(fetch);
        TestServer.waitFor(() -> !work.isAlive());

        Address current = ApplicationModules.getCurrentAddress(app);
        assertEquals("Tokyo, Japan", current.getFormatted_address());
        assertEquals(139.69, current.getGeometry().getLocation().getLng(), 1e-9);
        // AddressStore is searched with latitude and longitude as strings.
        assertEquals("35.68", AddressStore.findAddress(app, "35.68", "139.69").latitude);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void aGeocoderThatCannotBeStartedLeavesTheAddressToTheWebLookup() throws Exception {
        TestServer.ensureRunning();
        Application app = RuntimeEnvironment.getApplication();
        // Because of the override below, this service cannot start FetchAddressIntentService, and
        // onLocationChanged is called directly with the location.
        LocationService service = Robolectric.buildService(BackgroundLocationService.class).create().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.68);
        fix.setLongitude(139.69);
        service.onLocationChanged(fix);
        TestServer.waitFor(() -> ApplicationModules.getCurrentAddress(app) != null);

        assertEquals("Tokyo, Japan", ApplicationModules.getCurrentAddress(app).getFormatted_address());
        // fetchingAddress is back to false once the web lookup has answered.
        assertFalse(service.fetchingAddress);
    }

    /** The service as Android runs it in the background, where starting another service is refused. */
    public static class BackgroundLocationService extends LocationService {
        /**
         * Throws for every intent, so each path that tries to start a service fails here.
         */
        @Override
        public ComponentName startService(Intent service) {
            throw new IllegalStateException("Not allowed to start service: app is in background");
        }
    }

    @Test
    public void aServiceDestroyedWhileConnectingAsksForNoLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class).create();
        // A providers-changed broadcast makes the service set up its location request. Destroying
        // the service before the looper idles leaves any work it posted to run after onDestroy,
        // and none of that work may register a GPS request.
        controller.get().gpsReceiver.onReceive(app, new Intent("android.location.PROVIDERS_CHANGED"));
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** The device's geocoder, answering with the address given. */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        /**
         * Static so a test can set it before the lookup; the shadow returns it whatever the
         * coordinates or maxResults.
         */
        static android.location.Address answer;

        @Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return Collections.singletonList(answer);
        }
    }

    @Test
    @Config(shadows = AnsweringGeocoder.class)
    public void theDevicesAddressKeepsItsFirstLine() {
        Application app = RuntimeEnvironment.getApplication();
        android.location.Address berlin = new android.location.Address(Locale.getDefault());
        berlin.setAddressLine(0, "Pariser Platz 1");
        berlin.setAddressLine(1, "10117 Berlin");
        berlin.setAddressLine(2, "Germany");
        AnsweringGeocoder.answer = berlin;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5163);
        fix.setLongitude(13.3777);
        String[] delivered = new String[1];
        Intent lookup = new Intent().putExtra("com.dailyforecast.weather.LOCATION_DATA_EXTRA", fix)
                .putExtra("com.dailyforecast.weather.RECEIVER", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        delivered[0] = resultData.getString("com.dailyforecast.weather.RESULT_DATA_KEY");
                    }
                });
        Robolectric.buildIntentService(FetchAddressIntentService.class, lookup).create().get().onHandleIntent(lookup);

        // With three lines, the delivered text drops the first line, "Pariser Platz 1". The stored
        // full name keeps all three lines joined by ", ".
        assertEquals("10117 Berlin, Germany", delivered[0]);
        assertEquals("Pariser Platz 1, 10117 Berlin, Germany", AddressStore.findAddress(app, "52.5163", "13.3777").full_address_name);

        android.location.Address twoLines = new android.location.Address(Locale.getDefault());
        twoLines.setAddressLine(0, "Unter den Linden 77");
        twoLines.setAddressLine(1, "Berlin");
        AnsweringGeocoder.answer = twoLines;
        // The same intent and receiver are reused; only the geocoder's answer changes.
        Robolectric.buildIntentService(FetchAddressIntentService.class, lookup).create().get().onHandleIntent(lookup);
        // With only two lines, both are delivered, joined by ", ".
        assertEquals("Unter den Linden 77, Berlin", delivered[0]);
    }
}
