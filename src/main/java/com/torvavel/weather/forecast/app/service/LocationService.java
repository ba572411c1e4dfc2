/*
 * Runs as queued background work that gets one high-accuracy fix from the fused location provider
 * and turns it into a saved address. onHandleWork opens a Play services connection and blocks on a
 * latch. onConnected requests a single update, and onLocationChanged stores the fix and starts a
 * device-geocoder service whose answer returns through AddressResultReceiver and
 * AddressResultTask. When that answer is missing or fails, a web geocode request runs instead, and
 * GeocodeTask parses and saves its response. Completion is signalled by the location-service
 * broadcast, which the overridden sendBroadcast turns into a latch count-down so the queued work
 * can return.
 */
package com.torvavel.weather.forecast.app.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torvavel.weather.forecast.app.network.HttpRequester;
import com.torvavel.weather.forecast.app.network.RequestCallback;
import com.torvavel.weather.forecast.app.network.RequestType;
import com.torvavel.weather.forecast.app.network.UrlBuilder;
import com.torvavel.weather.forecast.app.util.AddressStore;
import com.torvavel.weather.forecast.app.util.NotificationScheduler;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.GeoPlace;
import com.torvavel.weather.forecast.app.models.CurrentLocation.AddressLocation;
import com.torvavel.weather.forecast.app.models.CurrentLocation.Components;
import com.torvavel.weather.forecast.app.models.CurrentLocation.CurrentLocation;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.Location.Geometry;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LocationService extends JobIntentService implements Response.ErrorListener, RequestCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Set when a device-geocoder lookup is started, and cleared when its result is processed or
     * the service cannot be started; onConnected restarts a lookup that is still marked pending.
     */
    protected boolean fetchingAddress = false;
    /**
     * Most recent fix; the address tasks read it on their worker threads to build the saved
     * geometry, so it must be assigned before startAddressFetch runs.
     */
    protected Location lastLocation;
    private GoogleApiClient googleApiClient;
    private Context context;
    private AddressResultReceiver resultReceiver;
    private AddressResultTask addressTask;
    private GeocodeTask geocodeTask;
    /**
     * Volatile because onHandleWork creates it on the work thread, while sendBroadcast counts it
     * down from callbacks and AsyncTask threads.
     */
    private volatile CountDownLatch workDone;
    /**
     * On a provider change, an enabled GPS triggers a fresh connection and fix; otherwise the
     * address lookup is retried with the fix already held, if any.
     */
    BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isGpsEnabled()) {
                refreshLocation();
            } else {
                retryAddressIfLocated();
            }
        }
    };

    /**
     * Enqueue failures are printed and swallowed, so the caller gets no signal that the work was
     * not queued.
     */
    public static void enqueueLocationWork(Context context, Intent intent) {
        try {
            enqueueWork(context, LocationService.class, 179654, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        // The Handler binds to the thread running onCreate, so geocoder results are delivered on
        // that thread before AddressResultTask moves the work off it.
        resultReceiver = new AddressResultReceiver(new Handler());
        connectGoogleApi();
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(gpsReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    /**
     * Builds the client only when Play services reports SUCCESS; otherwise googleApiClient keeps
     * its previous value, and refreshLocation skips connect() while it is null. An exception sends
     * the location broadcast, which releases a waiting onHandleWork.
     */
    protected synchronized void connectGoogleApi() {
        try {
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (resultCode == ConnectionResult.SUCCESS) {
                googleApiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API).build();
            }
        } catch (Exception ex) {
            sendBroadcast(new Intent("com.exampledev.weather.location.service"));
        }
    }

    /**
     * Disconnecting first makes connect() open a new connection, so onConnected runs again and
     * issues a fresh single-update request rather than reusing a live one.
     */
    private void refreshLocation() {
        disconnectGoogleApi();
        if (googleApiClient == null) {
            connectGoogleApi();
        }
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    private void disconnectGoogleApi() {
        if (googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting())) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(gpsReceiver);
        disconnectGoogleApi();
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Starts the connection, then lasts until the location and its address have arrived
        // through the callbacks (each outcome ends in the location broadcast) or 30 s have passed.
        workDone = new CountDownLatch(1);
        refreshLocation();
        try {
            // The boolean from await is ignored; after a count-down or the 30 s timeout the method
            // returns and JobIntentService treats the work item as finished.
            workDone.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
    }

    @Override
    public void sendBroadcast(Intent intent) {
        super.sendBroadcast(intent);
        // Only the location action counts down, and the latch starts at 1, so later broadcasts in
        // the same run change nothing.
        if ("com.exampledev.weather.location.service".equals(intent.getAction()) && workDone != null) {
            workDone.countDown();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Guards against callbacks arriving before onCreate has assigned context.
        if (context == null) {
            return;
        }
        try {
            // Both the fine and the coarse permission must be granted; without them no fix is
            // requested, but a pending address lookup below still runs.
            if (hasLocationPermission(context)) {
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // 10 s interval and 1 s fastest interval; with one update allowed, only the delay
                // until the first fix matters.
                locationRequest.setInterval(10 * 1000);
                locationRequest.setFastestInterval(1 * 1000);
                // A single fix is delivered, after which the request ends.
                locationRequest.setNumUpdates(1);
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            } else {
                DebugLog.loge("Location permission not granted");
            }
            // Resumes a lookup that was started but had not been answered when the connection was
            // re-established.
            if (fetchingAddress) {
                startAddressFetch();
            }
        } catch (Exception e) {
        }
    }

    @TargetApi(23)
    public boolean hasLocationPermission(Context context) {
        int fineResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return fineResult == PackageManager.PERMISSION_GRANTED && coarseResult == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting on suspension leads to onConnected again, which repeats the single-update
        // request.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        disconnectGoogleApi();
        // Connection failure ends the run through the broadcast instead of waiting out the 30 s
        // timeout.
        sendBroadcast(new Intent("com.exampledev.weather.location.service"));
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix is ignored, leaving the previous lastLocation in place.
        if (location != null) {
            lastLocation = location;
            startAddressFetch();
        }
    }

    private void retryAddressIfLocated() {
        if (lastLocation != null) {
            startAddressFetch();
        }
    }

    public boolean isGpsEnabled() {
        boolean gpsEnabled = false;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Any exception, such as a missing LocationManager, leaves the result false.
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        return gpsEnabled;
    }

    /**
     * Sends the reverse-geocode request only when the network is connected; the reply comes back
     * through onSuccess or onError with RequestType.ADDRESS_DETAILS. While offline nothing is sent
     * and no broadcast follows from here.
     */
    private void requestAddress(double lat, double lng) {
        try {
            boolean isOnline = WeatherUtils.isNetworkConnected(this);
            if (isOnline) {
                RequestType requestType = RequestType.ADDRESS_DETAILS;
                String url = UrlBuilder.buildGeocodeUrl(lat, lng);

                HttpRequester requester = new HttpRequester();
                requester.requestWithCallback(url, "GET_ADDRESS_FROM_LAT_LNG", true, this, requestType);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        broadcastLocationUpdate();
    }

    @Override
    public void onSuccess(RequestType type, String response, String extraInfo) {
        // Only non-empty ADDRESS_DETAILS replies are parsed; other replies are dropped here.
        if (type == RequestType.ADDRESS_DETAILS && response != null && !response.isEmpty()) {
            // A GeocodeTask from an earlier reply is cancelled and replaced, so the field always
            // refers to the latest reply's task.
            if (geocodeTask != null) {
                geocodeTask.cancel(true);
                geocodeTask = null;
            }
            geocodeTask = new GeocodeTask(LocationService.this, response);
            geocodeTask.execute("");
        }
    }

    /**
     * Builds a short "region, country" label by scanning the components in order. For example,
     * [locality Lyon, administrative_area_level_1 Auvergne-Rhône-Alpes, country France] gives
     * "Auvergne-Rhône-Alpes, France". A country alone gives "France" with no comma, and a null
     * address gives "". If the scan throws, the full formatted address is returned instead.
     */
    private String formatAddress(AddressLocation address) {
        if (address == null) {
            return "";
        }
        try {
            StringBuilder shortAddress = new StringBuilder();
            ArrayList<Components> addressList = address.address_components;
            for (int j = 0; j < addressList.size(); j++) {
                if (addressList.get(j).types.contains("administrative_area_level_1")) {
                    shortAddress.append(addressList.get(j).long_name);
                }
                if (addressList.get(j).types.contains("country")) {
                    shortAddress.append(shortAddress.length() > 0 ? ", " : "").append(addressList.get(j).long_name);
                }
            }
            return shortAddress.toString().trim();
        } catch (Exception ex) {
            DebugLog.loge(ex);
            return address.getFormatted_address();
        }
    }

    @Override
    public void onError(RequestType type, int errorCode, String message) {
        if (type == RequestType.ADDRESS_DETAILS) {
            broadcastLocationUpdate();
        }
    }

    private void broadcastLocationUpdate() {
        Intent intent = new Intent("com.exampledev.weather.location.service");
        sendBroadcast(intent);
    }

    /**
     * Parses in two steps, first into a JsonElement and then into CurrentLocation; malformed JSON
     * or any other parse exception yields null, which GeocodeTask treats as "no result".
     */
    private CurrentLocation parseAddressJson(String googleMapResponses) {
        try {
            Gson gson = new Gson();
            JsonElement jsonElement = gson.fromJson(googleMapResponses, JsonElement.class);
            return gson.fromJson(jsonElement, new TypeToken<CurrentLocation>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    public void startAddressFetch() {
        fetchingAddress = true;
        startFetchAddressService();
    }

    /**
     * Hands the receiver and the current fix to FetchAddressIntentService; its answer arrives in
     * AddressResultReceiver.onReceiveResult.
     */
    protected void startFetchAddressService() {
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.dailyforecast.weather.RECEIVER", resultReceiver);
            intent.putExtra("com.dailyforecast.weather.LOCATION_DATA_EXTRA", lastLocation);
            context.startService(intent);
        } catch (Exception e) {
            // The device geocoder could not be started (e.g. from the background): use the web one.
            fetchingAddress = false;
            requestAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
    }

    /**
     * Signals the address change, then restarts the foreground notification service only when the
     * ongoing-notification preference is true.
     */
    public void refreshNotification() {
        WeatherUtils.notifyAddressChanged(context);
        boolean isOngoingNotification = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        if (isOngoingNotification) {
            showOngoingNotification();
        }
    }

    private void showOngoingNotification() {
        NotificationScheduler.startForegroundNotificationService(this);
    }

    /**
     * Each delivered result cancels any AddressResultTask still in progress and starts a new one
     * for the latest result.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (addressTask != null) {
                addressTask.cancel(true);
                addressTask = null;
            }
            addressTask = new AddressResultTask(resultCode, resultData);
            addressTask.execute("");
        }
    }

    private class AddressResultTask extends AsyncTask<String, Object, Boolean> {
        int resultCode;
        Bundle resultData;

        AddressResultTask(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return processAddressResult(strings);
        }

        @Override
        protected void onPostExecute(Boolean isSuccessful) {
            onAddressResultPosted(isSuccessful);

        }

        protected void onAddressResultPosted(Boolean isSuccessful) {
        }


        /**
         * Runs on the AsyncTask worker thread. Result code 0 with non-empty text is saved as the
         * address; code 0 with empty text, or any other code, falls back to the web geocode
         * request. Without a fix, nothing is saved and no broadcast is sent from here.
         */
        protected Boolean processAddressResult(String... strings) {
            fetchingAddress = false;
            String addressOutput = resultData.getString("com.dailyforecast.weather.RESULT_DATA_KEY");
            if (lastLocation == null) {
                return true;
            }
            if (resultCode == 0) {
                if (addressOutput == null || addressOutput.isEmpty()) {
                    // no address from the device geocoder, fall back to the web lookup
                    requestAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                } else {
                    Address curAddress = new Address();
                    curAddress.setFormatted_address(addressOutput);
                    curAddress.setGeometry(new Geometry(new com.torvavel.weather.forecast.app.models.Location.Location(lastLocation.getLatitude(), lastLocation.getLongitude())));
                    // The address is stored before the weather-update flag is set and the
                    // broadcast is sent, so receivers read the new address.
                    PreferenceHelper.saveObjectSPR(curAddress, "KEY_OBJECT_ADDRESS", context);
                    PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                    Intent intent = new Intent("com.exampledev.weather.location.service");
                    sendBroadcast(intent);
                    refreshNotification();

                }
            } else {
                DebugLog.loge("ERROR: " + addressOutput);
                requestAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
            return true;
        }
    }

    private class GeocodeTask extends AsyncTask<String, Object, Boolean> {
        private String address;
        private Context context;

        GeocodeTask(Context context, String address) {
            this.address = address;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return fetchAndSaveGeocode(strings);
        }

        @Override
        protected void onPostExecute(Boolean isSuccessful) {
            onGeocodePosted(isSuccessful);

        }

        protected void onGeocodePosted(Boolean isSuccessful) {
        }

        /**
         * Uses only the first geocode result. The full or short label is stored depending on the
         * full-address setting, and the coordinates come from lastLocation rather than from the
         * response.
         */
        protected Boolean fetchAndSaveGeocode(String... strings) {
            CurrentLocation curLocation = parseAddressJson(address);
            if (curLocation == null || curLocation.getResults().isEmpty()) {
                // An unparsable reply or an empty result list still sends the broadcast, so the
                // waiting onHandleWork is released.
                sendBroadcast(new Intent("com.exampledev.weather.location.service"));
                return false;
            }
            try {
                String addressStr = curLocation.getResults().get(0).getFormatted_address();
                String shortAddress = formatAddress(curLocation.getResults().get(0));
                if (!WeatherUtils.isFullAddressEnabled(context)) {
                    addressStr = shortAddress;
                }
                Address curAddress = new Address();
                Geometry geometry = new Geometry(new com.torvavel.weather.forecast.app.models.Location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
                curAddress.setFormatted_address(addressStr);
                curAddress.setGeometry(geometry);
                PreferenceHelper.saveObjectSPR(curAddress, "KEY_OBJECT_ADDRESS", context);
                PreferenceHelper.saveKeyWeatherDataCurAllChange(context, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                Intent intent = new Intent("com.exampledev.weather.location.service");
                sendBroadcast(intent);
                refreshNotification();
                WeatherUtils.notifyAddressChanged(context);
                // Formats coordinates with at most four decimals and a dot separator in every
                // locale, dropping trailing zeros: 48.856613 becomes "48.8566" and 2.35 stays
                // "2.35".
                DecimalFormat decimalFormat = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));

                GeoPlace place = new GeoPlace();
                place.latitude = decimalFormat.format(lastLocation.getLatitude());
                place.longitude = decimalFormat.format(lastLocation.getLongitude());
                place.full_address_name = addressStr;
                place.short_address_name = shortAddress;

                // Records both the full and the short label together with the rounded coordinates;
                // any exception in this block is swallowed after the broadcast may already have
                // gone out.
                AddressStore.saveAddress(context, place);


            } catch (Exception e) {
            }
            return true;
        }
    }
}
