/*
 * Supplies RadarView with unit settings and with the address passed in by RadarActivity. loadData
 * first builds AppSettings from stored preferences and sends them to the view, then shows the
 * address if there is one.
 */
package com.torvavel.weather.forecast.app.radar;

import android.content.Context;

import com.torvavel.weather.forecast.app.base.BasePresenter;
import com.torvavel.weather.forecast.app.models.AppSettings;
import com.torvavel.weather.forecast.app.models.WindSpeed;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

public class RadarPresenter extends BasePresenter<RadarView> {

    private Context context;
    private String address = "";
    private double latitude = 0;
    private double longitude = 0;
    private AppSettings settings;
    private int unit = 0;
    private String temperatureUnit = "";
    private String windSpeedUnit = "";

    /**
     * Latitude and longitude arrive boxed and are unboxed into the primitive fields, so a null
     * argument throws.
     */
    RadarPresenter(Context context, String address, Double latitude, Double longitude) {
        this.context = context;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    void loadData() {
        loadSettings();
        showAddress();
    }

    private void showAddress() {
        try {
            // A null address, as when the intent had no extras, leaves the title text unchanged;
            // exceptions from the view are logged.
            if (address != null)
                getView().showAddress(address);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void loadSettings() {
        if(WeatherUtils.isFahrenheit(context)){
            temperatureUnit = "F";
        } else temperatureUnit = "C";

        // Falls back to the Kmh constant's string when no wind unit is stored.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        settings = new AppSettings(temperatureUnit, windSpeedUnit);
        // The null check lets loadSettings run before a view is attached.
        if (getView() != null)
            getView().onSettingsLoaded(settings);
    }
}
