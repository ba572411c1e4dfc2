/*
 * Refreshes home-screen widget weather for one address per work item. onHandleWork resolves the
 * address, and loadWeatherFor either starts current-location detection or runs a cache lookup. A
 * cached entry younger than 30 minutes only marks its key updated and redraws the widgets;
 * otherwise an hourly request is sent with "lat,lng" as its extra info. Callbacks come back keyed
 * by that extra info: successes are parsed in LocationWeatherTask, failures fall back to the
 * cached entry through CachedWeatherTask. While the service lives, a Handler message redraws the
 * widgets every 30 minutes.
 */
package com.torvavel.weather.forecast.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import androidx.core.app.JobIntentService;

import com.torvavel.weather.forecast.app.network.LocationDetector;
import com.torvavel.weather.forecast.app.network.RequestCallback;
import com.torvavel.weather.forecast.app.network.RequestType;
import com.torvavel.weather.forecast.app.network.WeatherRequester;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.Location.Geometry;
import com.torvavel.weather.forecast.app.models.Location.Location;
import com.torvavel.weather.forecast.app.models.LocationNetwork;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.utility.RuntimePermissions;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.widgets.WidgetDataCache;
import com.dailyforecast.weather.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WidgetService extends JobIntentService implements Handler.Callback, RequestCallback {

    private Context context;
    private LocationDetector locationDetector;
    private Handler refreshHandler = new Handler(this);
    /**
     * The message "what" value; removing messages by it keeps at most one refresh pending.
     */
    private final int refreshMessageId = 22;
    private WeatherRequester weatherRequester;
    // Each place's newest task of each kind, keyed by the place's "lat,lng".
    private final Map<String, LocationWeatherTask> requestTasks = new ConcurrentHashMap<>();
    final Map<String, WeatherRefreshTask> weatherLoadTasks = new ConcurrentHashMap<>();
    final Map<String, CachedWeatherTask> dbLoadTasks = new ConcurrentHashMap<>();
    /**
     * The address id read from the last intent that carried no serialized address.
     */
    String addressId;


    public static void enqueueWidgetWork(Context context, Intent intent) {
        try {
            // JobIntentService needs every enqueue for this class to use the same job id. An
            // exception here is printed and swallowed, so the caller is not told the work was
            // dropped.
            JobIntentService.enqueueWork(context, WidgetService.class, 189400, intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        locationDetector = new LocationDetector(this);
        weatherRequester = new WeatherRequester(this);
        // The first periodic widget redraw comes 30 minutes after creation.
        scheduleRefresh(30 * 60 * 1000);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        try {
            Bundle extras = intent.getExtras();
            // Only intents carrying the refresh key do any work; all others are ignored.
            if (extras.containsKey("com.dailyforecast.weatherWIDGET_REFRESH")) {


                // A serialized Address in the intent takes precedence; the id lookup is used only
                // when it is absent.
                Address address = (Address) extras.getSerializable("ADDRESS_ENTITY");
                if (address == null) {
                    addressId = extras.getString("ADDRESS_ENTITY_ID");
                    address = WeatherUtils.findAddressById(context, addressId);
                }
                if (address != null) {
                    DebugLog.logd("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
                    loadWeatherFor(address);
                }

            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Returning true asks JobIntentService to reschedule the stopped work, after the pending
     * redraw message is removed.
     */
    @Override
    public boolean onStopCurrentWork() {
        cancelRefresh();
        return true;
    }


    /**
     * Fetches nothing without a network connection, and then ends the place's refresh; does nothing
     * while the screen is off. It is also called from LocationWeatherTask's background thread.
     */
    public void loadWeatherFor(Address address) {
        if (UtilsLib.isNetworkConnect(context) && address != null) {
            DebugLog.logd("address_id: " + address.getFormatted_address());
            // Starts as true, so a PowerManager failure does not block the refresh.
            boolean isScreenOn = true;
            try {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    isScreenOn = powerManager.isInteractive();
                else
                    isScreenOn = powerManager.isScreenOn();
            } catch (Exception ex) {
            }

            if (!isScreenOn)
                return;

            // A current-location address without coordinates has nothing to look up, so detection
            // is started, and LocationService work is enqueued only when location permission is
            // granted.
            if (address.isCurrentAddress && address.getGeometry() == null) {
                // current location

                locationDetector.detectLocation(context);
                if (RuntimePermissions.checkAccessLocationPermission(context)) {
                    Intent intent = new Intent(context, LocationService.class);
                    LocationService.enqueueLocationWork(context, intent);
                }
            } else {
                double latitude = address.getGeometry().getLocation().getLat();
                double longitude = address.getGeometry().getLocation().getLng();
                // The key is the two doubles joined by a comma, the same format set as the
                // request's extra info in WeatherRefreshTask, so the callbacks look up the same
                // map entries.
                String locationKey = latitude + "," + longitude;
                // Only the newest cache lookup of each place is kept.
                if (weatherLoadTasks.get(locationKey) != null)
                    weatherLoadTasks.get(locationKey).cancel(true);

                weatherLoadTasks.put(locationKey, new WeatherRefreshTask(this, locationKey, latitude, longitude));
                weatherLoadTasks.get(locationKey).execute("");
            }
        } else if (address != null) {
            endRefresh(address);
        }
    }

    /** Ends the place's refresh as a finished fetch does: its spinners go and it may be asked again. */
    private void endRefresh(Address address) {
        String key = address.getGeometry() == null ? "" : WeatherUtils.buildLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
        WidgetDataCache.notifyUpdated(key);
        WidgetDataCache.requestedLocationKeys.remove(key);
        WeatherUtils.updateWidgets(context);
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extraInfo) {
        if (requestTasks.get(extraInfo) != null) {
            requestTasks.get(extraInfo).cancel(true);
        }
        // Responses are parsed off the main thread, and a still-running earlier parse of the same
        // place is cancelled.
        requestTasks.put(extraInfo, new LocationWeatherTask(requestType, this, response, extraInfo));
        requestTasks.get(extraInfo).execute("");

        WeatherUtils.updateWidgets(context);
    }

    /**
     * Handles two response kinds. Weather responses are saved under their key. An IP location
     * response becomes a current Address named "city,country", saved under KEY_OBJECT_ADDRESS,
     * with current weather flagged for update. That address is then passed back into
     * loadWeatherFor from this background thread, and having geometry, it goes to the cache
     * lookup.
     */
    private class LocationWeatherTask extends AsyncTask<String, Void, Boolean> {
        private String response, addressKey;
        private Context appContext;
        private RequestType requestType;
        private WeatherEntity fetchedWeather = null;

        LocationWeatherTask(RequestType requestType, Context context, String response, String addressKey) {
            this.requestType = requestType;
            this.response = response;
            this.addressKey = addressKey;
            this.appContext = context;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            if (requestType.equals(RequestType.WEATHER_REQUEST)) {
                fetchedWeather = WeatherUtils.parseWeatherEntity(response);
                if (fetchedWeather != null) {
                    fetchedWeather.setUpdatedTime(System.currentTimeMillis());
                    // addressKey is the extra info set before the request, "lat,lng" for hourly
                    // refreshes. A successful parse clears that id from requestedLocationKeys.
                    if (addressKey != null)
                        ApplicationModules.getInstance().saveWeatherData(context, addressKey, fetchedWeather);
                    WidgetDataCache.notifyUpdated(addressKey);

                    if (WidgetDataCache.requestedLocationKeys.contains(addressKey))
                        WidgetDataCache.requestedLocationKeys.remove(addressKey);
                }
            } else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
                LocationNetwork locationNetwork = parseLocationNetwork(response);
                Address address = new Address();
                address.isCurrentAddress = true;
                try {
                    address.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
                    address.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));

                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", appContext);
                    PreferenceHelper.saveKeyWeatherDataCurAllChange(appContext, ApplicationModules.IS_NEED_UPDATE_CURRENT);
                } catch (Exception ex) {
                    // If the location parse returned null, getCity throws before the geometry is
                    // set, so loadWeatherFor sees a current address without geometry and starts
                    // detection again.
                    address.setFormatted_address(appContext.getString(R.string.txt_advertisement));
                }

                loadWeatherFor(address);
                return true;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onRequestDone(result);
        }

        protected void onRequestDone(Boolean result) {
        }
    }

    /**
     * Parses to a JsonElement first and then to LocationNetwork; any exception is printed and
     * yields null.
     */
    private LocationNetwork parseLocationNetwork(String jsonData) {
        LocationNetwork item = null;
        try {
            Gson gson = new Gson();
            JsonElement jsonElement = gson.fromJson(jsonData, JsonElement.class);
            item = gson.fromJson(jsonElement, new TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return item;
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String extraInfo) {
        // The extra info is the cache key. After a failed weather request the cached entry is
        // shown; with none, the key is recorded in requestedLocationKeys.
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            // A still-running cache read for the same key is cancelled so only the newest one
            // reports back.
            if (dbLoadTasks.get(extraInfo) != null)
                dbLoadTasks.get(extraInfo).cancel(true);
            dbLoadTasks.put(extraInfo, new CachedWeatherTask(this, extraInfo));
            dbLoadTasks.get(extraInfo).execute("");
        }
    }

    /**
     * Reads the cached entity in the background; onWeatherLoaded runs on the main thread and
     * decides between showing the cache and fetching.
     */
    private class WeatherRefreshTask extends AsyncTask<String, Void, WeatherEntity> {

        private double latitude, longitude;
        private String addressKey;
        private Context context;

        public WeatherRefreshTask(Context context, String addressKey, double latitude, double longitude) {
            this.context = context;
            this.addressKey = addressKey;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected WeatherEntity doInBackground(String... strings) {
            return ApplicationModules.getInstance().getWeatherData(context, addressKey);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            onWeatherLoaded(weatherEntity);
        }

        protected void onWeatherLoaded(final WeatherEntity entity) {
            // Either coordinate being exactly 0 stops everything, with no fetch and no redraw;
            // e.g. latitude 0 with longitude 106 is skipped too.
            if (latitude != 0 && longitude != 0) {
                // 1,800,000 ms is 30 minutes, the same freshness limit NotificationService uses.
                if (entity != null && System.currentTimeMillis() - entity.getUpdatedTime() < 1800000L) {
                    WidgetDataCache.notifyUpdated(WeatherUtils.buildLocationKey(latitude, longitude));
                    // The redraw is posted one second later on the main thread, after the key has
                    // been marked updated.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WeatherUtils.updateWidgets(WidgetService.this.context);
                        }
                    }, 1000);
                } else {
                    // The extra info must be set before the request because the callbacks return
                    // it as the key that identifies the place.
                    weatherRequester.setExtraInfo(latitude + "," + longitude);
                    weatherRequester.getHourlyWeatherData(latitude, longitude, 0);
                }
            }
        }

    }

    /**
     * Reads the cached entry after a failed request. With none, the key is added to
     * requestedLocationKeys; either way the key is marked updated and the widgets are redrawn.
     */
    private class CachedWeatherTask extends AsyncTask<String, Void, WeatherEntity> {

        private Context context;
        private String addressId;

        public CachedWeatherTask(Context context, String addressId) {
            this.context = context;
            this.addressId = addressId;
        }

        @Override
        protected WeatherEntity doInBackground(String... strings) {
            return ApplicationModules.getInstance().getWeatherData(context, addressId);
        }

        @Override
        protected void onPostExecute(WeatherEntity weatherEntity) {
            onCachedWeatherLoaded(weatherEntity);
        }

        protected void onCachedWeatherLoaded(WeatherEntity entity) {
            if (entity == null)
                WidgetDataCache.requestedLocationKeys.add(addressId);

            WidgetDataCache.notifyUpdated(addressId);

            WeatherUtils.updateWidgets(WidgetService.this.context);
        }

    }

    @Override
    public void onDestroy() {
        try {
            // Removing the pending message stops the handler from redrawing after the service is
            // gone.
            cancelRefresh();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    public void cancelRefresh() {
        if (refreshHandler != null)
            refreshHandler.removeMessages(refreshMessageId);
    }

    public void scheduleRefresh(long delay) {
        if (refreshHandler == null)
            refreshHandler = new Handler(this);
        // Earlier pending messages are removed first, so repeated calls leave a single redraw,
        // e.g. 30 × 60 × 1000 = 1,800,000 ms from the latest call.
        refreshHandler.removeMessages(refreshMessageId);
        Message message = new Message();
        message.what = refreshMessageId;
        refreshHandler.sendMessageDelayed(message, delay);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each redraw schedules the next one, forming a 30-minute cycle that runs until
        // cancelRefresh. Returning false lets Handler's own handleMessage run as well.
        if (msg.what == refreshMessageId) {
            WeatherUtils.updateWidgets(context);

            if (context != null)
                scheduleRefresh(1000 * 60 * 30);
        }
        return false;
    }
}
