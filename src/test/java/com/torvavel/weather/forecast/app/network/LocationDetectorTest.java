/*
 * Checks LocationDetector, which places the device by its network address and reports through a
 * RequestCallback. The lookup needs an API key kept in PreferenceHelper. The first test starts
 * with no key saved and ends with one saved after the proxy answers. The second saves a key the
 * service never issued and expects the lookup to fail.
 */
package com.torvavel.weather.forecast.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;
import com.torvavel.weather.forecast.app.TestServer;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.LocationNetwork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationDetectorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        TestServer.ensureRunning();
    }

    @Test
    public void theNetworkAddressIsLocatedWithAKeyFromTheProxy() throws Exception {
        RecordingCallback callback = new RecordingCallback();
        new LocationDetector(callback).detectLocation(context);
        TestServer.waitFor(() -> callback.done);

        assertEquals(RequestType.CURRENT_LOCATION_IP, callback.type);
        // The key obtained during the lookup has already been saved by the time the callback
        // fires.
        assertFalse(PreferenceHelper.getApiKeyFindLocation(context).isEmpty());
        LocationNetwork location = new Gson().fromJson(callback.response, LocationNetwork.class);
        assertEquals("London", location.getCity());
        assertEquals("GB", location.country_code);
        assertEquals(51.5074, location.getLatitude(), 1e-6);
    }

    @Test
    public void aKeyTheServiceDidNotIssueEndsInOnError() throws Exception {
        PreferenceHelper.saveApiKeyFindLocation(context, "not-issued");
        RecordingCallback callback = new RecordingCallback();
        new LocationDetector(callback).detectLocation(context);
        TestServer.waitFor(() -> callback.done);

        // onError leaves response untouched, so null here also shows that onSuccess never ran.
        assertEquals(-101, callback.errorCode);
        assertNull(callback.response);
    }
}
