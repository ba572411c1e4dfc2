/*
 * Loads weather for the first saved address when ScreenStateReceiver starts this service, then
 * shows the WeatherNewsDialog card over the screen. onCreate either sends a recent cached entity
 * straight into onSuccess or asks WeatherRequester for new data with this service as the callback,
 * so both paths meet in onSuccess. onSuccess parses the JSON, saves it under a "lat,lng" key,
 * calls WeatherUtils.onWeatherDataUpdated and opens the dialog with this service as its dismiss
 * listener. The service stops itself when no address is saved, on a request error, on an
 * exception, and from onDismiss once the card closes.
 */
package com.torvavel.weather.forecast.app.news;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.torvavel.weather.forecast.app.network.RequestCallback;
import com.torvavel.weather.forecast.app.network.RequestType;
import com.torvavel.weather.forecast.app.network.WeatherRequester;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.util.JsonHelper;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.google.android.gms.ads.AdView;
import com.utility.DebugLog;

import java.util.List;

public class GetDataService extends Service implements DialogInterface.OnDismissListener, RequestCallback {

    /**
     * First saved address. onSuccess reads its coordinates again to build the storage key, so it
     * must be set before any response arrives.
     */
    private Address address;
    private WeatherEntity weatherEntity;

    private Context context;
    private WeatherRequester weatherLoader;
    /**
     * The card on screen, or null. showWeatherNews checks it before building a card and onDismiss
     * clears it.
     */
    private WeatherNewsDialog newsDialog;
    private AdView adView;
    private int requestCount = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        List<Address> addressList = ApplicationModules.getAddressList(context);
        if (addressList == null || addressList.isEmpty()) {
            this.stopSelf();
            return;
        }
        try {
            this.address = addressList.get(0);
            // Joins the coordinates as text, e.g. lat 21.03 and lng 105.85 give "21.03,105.85".
            // onSuccess and WeatherNewsDialog.fillContent build the same string, so all three read
            // and write one stored entry.
            String key = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
            weatherEntity = ApplicationModules.getInstance().getWeatherData(context, key);
            // Cached data younger than 15 minutes is reused instead of requesting it again
            if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() <= 900000L) {
                // The cached entity goes back through onSuccess as JSON, so cached and fetched
                // data share one save-and-show path. It keeps its update time, so the 15-minute
                // window runs from the fetch.
                String weatherJson = new Gson().toJson(weatherEntity);
                this.onSuccess(RequestType.WEATHER_REQUEST, weatherJson, "");
                return;
            }
            weatherLoader = new WeatherRequester(RequestType.WEATHER_REQUEST, this);
            // The result comes back through onSuccess or onError on this service.
            weatherLoader.getWeatherData(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(), 0L);

        } catch (Exception e) {
            e.printStackTrace();
            // A failure before the request ends the service with no card shown.
            stopSelf();
        }
    }

    private void showWeatherNews() {
        DebugLog.loge("showWeatherNews");
        if (newsDialog != null && newsDialog.isShowing()) {
            // A card already on screen is kept, so a second success does not stack another card on
            // it.
            return;
        }

        newsDialog = new WeatherNewsDialog();
        // This service becomes the dismiss listener, so closing the card reaches onDismiss and
        // stops the service.
        newsDialog.show(context, this);
        newsDialog.loadAds(adView);


    }


    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        if (newsDialog != null) {
            // Clears the bound views of the closed card. The field is nulled so the next
            // showWeatherNews builds a new dialog.
            newsDialog.unbindViews();
            newsDialog = null;
        }

        stopSelf();
    }

    @Override
    public void onSuccess(RequestType type, String response, String extraInfo) {
        if (context == null) {
            return;
        }

        if (type.equals(RequestType.WEATHER_REQUEST)) {
            if (response == null || response.isEmpty()) {
                return;
            }
            try {

                WeatherEntity weatherEntity = JsonHelper.fromJson(response, WeatherEntity.class);
                if (weatherEntity != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    // A freshly fetched entity without a time is stamped with the current time,
                    // which starts the 15-minute reuse window that onCreate checks.
                    if (weatherEntity.getUpdatedTime() == 0) {
                        weatherEntity.setUpdatedTime(System.currentTimeMillis());
                    }
                    if(address!=null) {
                        String key = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
                        ApplicationModules.getInstance().saveWeatherData(context, key, weatherEntity);
                    }
                    new Thread(()-> pushWeatherUpdate()).run();
                }



                // The dialog does not take this parsed object; fillContent reads the saved entry
                // again by the same key.
                showWeatherNews();
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf();
            }
        }

    }

    private void pushWeatherUpdate() {
        WeatherUtils.onWeatherDataUpdated(context);
    }

    @Override
    public void onError(RequestType type, int errorCode, String errorMsg) {
        // No card is shown and today is not marked, because only WeatherNewsDialog.show marks it,
        // so the next screen-on tries again.
        stopSelf();
    }
}
