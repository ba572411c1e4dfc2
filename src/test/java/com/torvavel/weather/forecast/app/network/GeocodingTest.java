/*
 * Runs forward and reverse geocoding through HttpRequester against the local test server and reads
 * the JSON answers with Gson. Each test builds its address with UrlBuilder and hands a
 * RecordingCallback to the requester. It then waits on the callback's done flag and only
 * afterwards parses the response into ResultSearch or CurrentLocation, because the answer arrives
 * asynchronously.
 */
package com.torvavel.weather.forecast.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.torvavel.weather.forecast.app.TestServer;
import com.torvavel.weather.forecast.app.models.CurrentLocation.AddressLocation;
import com.torvavel.weather.forecast.app.models.CurrentLocation.CurrentLocation;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.Location.ResultSearch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeocodingTest {

    @Before
    public void startServer() throws Exception {
        // Each test starts the server here, so any single test can run on its own.
        TestServer.ensureRunning();
    }

    @Test
    public void aNameIsLookedUpOnTheServer() throws Exception {
        RecordingCallback callback = new RecordingCallback();
        // The last argument comes back unchanged as extraInfo on success, which is what the
        // assertion on callback.extra checks.
        new HttpRequester().requestWithCallbackAndTag(UrlBuilder.buildAddressGeocodeUrl("new york"), "SEARCH_ADDRESS",
                true, callback, RequestType.LOCATION_REQUEST, "new york");
        TestServer.waitFor(() -> callback.done);

        assertEquals("new york", callback.extra);
        ResultSearch result = new Gson().fromJson(callback.response, ResultSearch.class);
        Address place = result.getResults().get(0);
        assertEquals("New York, United States", place.getFormatted_address());
        // A delta of 1e-6 allows for floating-point rounding in the parsed double while still
        // telling -74.006 apart from any neighbouring three-decimal coordinate.
        assertEquals(-74.006, place.getGeometry().getLocation().getLng(), 1e-6);
    }

    @Test
    public void coordinatesAreNamedWithTheirRegionAndCountry() throws Exception {
        RecordingCallback callback = new RecordingCallback();
        new HttpRequester().requestWithCallback(UrlBuilder.buildGeocodeUrl(35.68, 139.69), "ADDRESS_DETAILS",
                true, callback, RequestType.ADDRESS_DETAILS);
        TestServer.waitFor(() -> callback.done);

        AddressLocation place = new Gson().fromJson(callback.response, CurrentLocation.class).getResults().get(0);
        assertEquals("Tokyo, Japan", place.getFormatted_address());
        // Index 2 assumes the answer lists at least three address components, with the third
        // tagged as the country.
        assertTrue(place.address_components.get(2).types.contains("country"));

        RecordingCallback nowhere = new RecordingCallback();
        new HttpRequester().requestWithCallback(UrlBuilder.buildGeocodeUrl(0.5, -30.5), "ADDRESS_DETAILS",
                true, nowhere, RequestType.ADDRESS_DETAILS);
        TestServer.waitFor(() -> nowhere.done);
        // A point with no named place still ends in onSuccess, with an empty results list rather
        // than an error callback.
        assertTrue(new Gson().fromJson(nowhere.response, CurrentLocation.class).getResults().isEmpty());
    }
}
