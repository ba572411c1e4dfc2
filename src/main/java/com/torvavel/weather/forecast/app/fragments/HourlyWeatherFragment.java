/*
 * Shows the hourly forecast for one place and moment, taking it from a local cache or from the
 * network. newInstance packs the address, time zone, coordinates and a time in seconds into the
 * arguments. onCreate reads them back and creates a WeatherRequester only when the address key is
 * present, and onCreateView builds the views and calls loadWeather only if an address was read.
 * loadWeather shows a cached WeatherEntity keyed by place and time or requests one, and onSuccess
 * parses the reply, shows it and saves it to the cache. The firstLoad and timeTitleSet flags
 * record whether a result has been handled and whether showWeather has already set the dated
 * title.
 */
package com.torvavel.weather.forecast.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torvavel.weather.forecast.app.adapters.DetailsAdapter;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.models.weather.DataDay;
import com.torvavel.weather.forecast.app.models.weather.DataHour;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.network.RequestType;
import com.torvavel.weather.forecast.app.network.WeatherRequester;
import com.torvavel.weather.forecast.app.util.AdHelper;
import com.torvavel.weather.forecast.app.util.DateFormatHelper;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.weather.AdsHolder;
import com.dailyforecast.weather.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class HourlyWeatherFragment extends BaseWeatherFragment {
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ADDRESS_NAME = "address_name";
    private static final String TIME_ZONE = "timeZone";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String TIME = "time";


    private String addressName;
    private double latitude;
    private double longitude;
    private long time;
    private String timeZone;

    private View rootView;
    private View progressBar;
    private Toolbar toolbar;
    private TextView timeTextView;
    private TextView addressTextView;
    private ArrayList<Object> hourItems = new ArrayList<Object>();
    private ListView listView;
    private DetailsAdapter adapter;
    /**
     * Offset from UTC in milliseconds; it stays 0 until showWeather parses it, so the title built
     * in initViews uses a zero offset.
     */
    private int timeOffset = 0;
    private LinearLayout bannerBottom;
    private LinearLayout bannerEmpty;
    private DataDay dayData;
    /**
     * Created only in onCreate when the arguments hold the address; loadWeather and onSuccess
     * depend on it.
     */
    private WeatherRequester weatherRequester;
    private boolean forceRefresh = false;
    /**
     * True until a cached or fetched result has been handled; loadBanners fills the empty-state
     * banner only once this is false.
     */
    private boolean firstLoad = true;
    /**
     * Stops showWeather from rewriting the dated title on later results.
     */
    private boolean timeTitleSet = false;

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * When set, this day supplies the moon phase to the adapter in showWeather; it is not stored
     * in the arguments.
     */
    public void setDay(DataDay dayData) {
        this.dayData = dayData;
    }

    /**
     * time is in seconds, since initViews multiplies it by 1000 before formatting.
     */
    public static HourlyWeatherFragment newInstance(String addressName, String timeZone, double latitude, double longitude, long time) {
        Bundle args = new Bundle();
        DebugLog.loge(ADDRESS_NAME + ": " + addressName);
        args.putString(ADDRESS_NAME, addressName);
        args.putString(TIME_ZONE, timeZone);
        args.putDouble(LATITUDE, latitude);
        args.putDouble(LONGITUDE, longitude);
        args.putLong(TIME, time);
        HourlyWeatherFragment fragment = new HourlyWeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments or no address key, every field keeps its default and weatherRequester
        // stays null; onCreateView then falls back to the base implementation.
        if (bundle != null) {
            if (bundle.containsKey(ADDRESS_NAME)) {
                addressName = bundle.getString(ADDRESS_NAME);
                timeZone = bundle.getString(TIME_ZONE);
                latitude = bundle.getDouble(LATITUDE);
                longitude = bundle.getDouble(LONGITUDE);
                time = bundle.getLong(TIME);
                weatherRequester = new WeatherRequester(this);
                DebugLog.loge(ADDRESS_NAME + ": " + addressName);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null addressName means onCreate took the branch that also created
        // weatherRequester, which loadWeather needs.
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container,
                    false);
            initViews();
            loadWeather();
            return rootView;
        } else {
            // No hourly layout is built on this path, and loadWeather is not called.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }


    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        addressTextView = rootView.findViewById(R.id.tv_address_name);
        timeTextView = rootView.findViewById(R.id.tv_hourly_time);
        listView = rootView.findViewById(R.id.lvHour);
        bannerBottom = rootView.findViewById(R.id.ll_banner_bottom);
        bannerEmpty = rootView.findViewById(R.id.ll_banner_empty);
        loadBanners();
        // The spinner is shown here and hidden by loadWeather, onSuccess or onError.
        progressBar.setVisibility(View.VISIBLE);
        addressTextView.setText(addressName);
        // Provisional title: time 3600 becomes 3600000 ms and is formatted with timeOffset still
        // 0; showWeather replaces it once the real offset is known.
        timeTextView.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateFormatHelper.formatWithLocaleStyle(time * 1000, timeOffset, getContext()));
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    public void loadWeather() {
        // Doubles print in Java's default form, so latitude 48.5, longitude 2.25 and time 3600
        // give "48.5,2.25,3600"; onSuccess saves under latitude and longitude plus the reply's
        // extra info, so a later hit needs that info to match this time.
        String key = latitude + "," + longitude + "," + time;
        // The cache is looked up by place and time.
        WeatherEntity weatherEntity = ApplicationModules.getInstance().getHourlyWeatherData(getContext(), key);
        if (weatherEntity != null) {
            firstLoad = false;
            progressBar.setVisibility(View.GONE);
            showWeather(weatherEntity);
        } else {
            // With no cached entry and no network, the spinner is hidden and only a toast appears;
            // firstLoad stays true, so no empty-state banner is attached.
            if (!UtilsLib.isNetworkConnect(getContext())) {
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
            } else {
                // The result comes back through onSuccess or onError on this fragment.
                weatherRequester.requestHourlyWeather(latitude, longitude, time);
            }
        }
    }

    public void loadBanners() {
        AdHelper.attachAdView(getContext(), bannerBottom, AdsHolder.mainBannerAd);
        // The empty-state banner is attached only after a result with no hours; on the call from
        // initViews firstLoad is still true, so only the bottom banner loads.
        if (!firstLoad && hourItems.isEmpty()) {
            AdHelper.attachAdView(getContext(), bannerEmpty, AdsHolder.mainBannerAd);
        }
    }

    private void updateHourItems(List<DataHour> hoursData) {
        // A null hour list leaves the previous rows in place instead of clearing them.
        if(hoursData != null) {
            hourItems.clear();
            hourItems.addAll(hoursData);
        }
    }


    public void showWeather(WeatherEntity weatherEntity) {
        firstLoad = false;
        if (weatherEntity != null) {
            try {
                // The offset is given in hours as text; for example "5.5" gives 5.5 × 60 × 60 ×
                // 1000 = 19800000 ms. Text that is not a number leaves the previous value, which
                // starts at 0.
                timeOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
            }

            if (!timeTitleSet) {
                timeTextView.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateFormatHelper.formatWithLocaleStyle(time * 1000, timeOffset, getContext()));
                timeTitleSet = true;
            }
            updateHourItems(weatherEntity.getHourly().getData());
            timeZone = weatherEntity.getTimezone();
            // No day list is passed here, unlike HourlyListFragment; the moon phase comes from
            // dayData only when setDay was called.
            adapter = new DetailsAdapter(getActivity(), hourItems, null, weatherEntity.getTimezone(), timeOffset, AdsHolder.HOUR_TYPE, isFahrenheit(), is12HourFormat());
            if(dayData != null) {
                adapter.setMoonPhase(dayData.getMoonPhase());
            }
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // An empty result hides the list, switches the background and calls loadBanners again,
            // now with firstLoad false, so the empty-state banner is filled.
            if (hourItems.size() == 0) {
                listView.setVisibility(View.GONE);
                mainActivity.setBackgroundAndHideViews(R.drawable.bg_search_location);
                loadBanners();
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extraInfo) {
        super.onSuccess(requestType, response, extraInfo);
        // The spinner is hidden for any request type, before the type check.
        progressBar.setVisibility(View.GONE);
        firstLoad = false;
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            // Called before parsing, so it runs even when the reply cannot be parsed.
            weatherRequester.setRequesting(false);
            WeatherEntity weatherEntity = WeatherUtils.parseWeatherEntity(response);
            if (weatherEntity != null) {
                try {
                    // Only an entity with current conditions is shown and cached; one without them
                    // is dropped without any message.
                    if (weatherEntity.getCurrently() != null) {
                        showWeather(weatherEntity);
                        String key = latitude + "," + longitude;
                        // The entry is saved under the place and the time that came with the
                        // response. Failures while showing or saving are only logged.
                        ApplicationModules.getInstance().saveHourlyWeatherData(getContext(), key + "," + extraInfo, weatherEntity);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    @Override
    public void onError(RequestType requestType, int responseCode, String message) {
        super.onError(requestType, responseCode, message);
        // Only the spinner is hidden; firstLoad stays true and the user sees no message.
        progressBar.setVisibility(View.GONE);
    }


}
