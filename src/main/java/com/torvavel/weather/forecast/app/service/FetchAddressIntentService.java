/*
 * Turns a Location from the intent into an address string and sends it to the ResultReceiver
 * passed in the same intent. A Geocoder lookup builds full and short forms, sends the one the
 * full-address setting selects, and caches both under coordinates rounded to four decimals. When
 * the lookup fails or finds nothing, sendSavedAddress answers from that cache instead.
 */
package com.torvavel.weather.forecast.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.torvavel.weather.forecast.app.models.GeoPlace;
import com.torvavel.weather.forecast.app.util.AddressStore;
import com.torvavel.weather.forecast.app.util.WeatherUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        try {
            // A null location throws inside the inner try and again in sendSavedAddress, ending in
            // the outer catch with nothing sent.
            Location location = intent.getParcelableExtra("com.dailyforecast.weather.LOCATION_DATA_EXTRA");
            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                resultReceiver = intent.getParcelableExtra("com.dailyforecast.weather.RECEIVER");
                List<Address> addresses = null;
                try {
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException e) {
                } catch (IllegalArgumentException e) {
                }
                // Formats to four decimals with a dot separator, so 21.028511 becomes "21.0285";
                // saving and lookup use the same format so cached keys match.
                DecimalFormat decimalFormat = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
                // Geocoder errors and empty results both fall back to the cached address.
                if (addresses == null || addresses.size() == 0) {
                    sendSavedAddress(location);
                    return;
                }
                Address fetchedAddress = addresses.get(0);
                List<String> addressFragments = new ArrayList<>();
                List<String> shortFragments = new ArrayList<>();
                try {
                    // Reads lines from index 0 up to the maximum index. An error partway keeps the
                    // lines read so far.
                    for (int i = 0; i <= fetchedAddress.getMaxAddressLineIndex(); i++) {
                        addressFragments.add(fetchedAddress.getAddressLine(i));
                    }
                } catch (Exception e) {
                }
                // The short address is made of the last two lines
                if (addressFragments.size() >= 2) {
                    // For example, fragments A, B, C give "B, C". With fewer than two fragments the
                    // short address stays empty.
                    shortFragments.add(addressFragments.get(addressFragments.size() - 2));
                    shortFragments.add(addressFragments.get(addressFragments.size() - 1));
                }
                // With no lines, getMaxAddressLineIndex returns -1, both joins give empty strings,
                // and an empty address is still sent and saved.
                String fullAddress = TextUtils.join(", ", addressFragments);
                String shortAddress = TextUtils.join(", ", shortFragments);
                if (!WeatherUtils.isFullAddressEnabled(this)) {
                    // Result code 0 carries an address; sendSavedAddress uses 1 with a fixed
                    // message when nothing is cached.
                    deliverResult(0, shortAddress);
                } else {
                    deliverResult(0, fullAddress);
                }
                // Cached after the result is sent, so a later request at coordinates that round to
                // the same values can be answered when the geocoder fails.
                GeoPlace place = new GeoPlace();
                place.latitude = decimalFormat.format(location.getLatitude());
                place.longitude = decimalFormat.format(location.getLongitude());
                place.full_address_name = fullAddress;
                place.short_address_name = shortAddress;
                AddressStore.saveAddress(this, place);
            } catch (Exception e) {
                sendSavedAddress(location);
            }
        } catch (Exception e) {
        }
    }

    private void sendSavedAddress(Location location) {
        DecimalFormat df = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
        // Looks up the cache with the same rounding used when saving.
        GeoPlace place = AddressStore.findAddress(this, df.format(location.getLatitude()), df.format(location.getLongitude()));
        if (place != null) {
            if (!WeatherUtils.isFullAddressEnabled(this)) {
                deliverResult(0, place.short_address_name);
            } else {
                deliverResult(0, place.full_address_name);
            }
        } else {
            deliverResult(1, "No address found");
        }
    }

    /**
     * Both outcomes use the same key, so the receiver reads the text the same way for codes 0 and
     * 1.
     */
    private void deliverResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.dailyforecast.weather.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }
}
