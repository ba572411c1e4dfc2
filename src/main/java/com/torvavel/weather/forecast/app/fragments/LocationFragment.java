/*
 * The place and a force flag arrive in the arguments. onCreateView either attaches the page banner
 * for the ad entry or wires up the page and calls loadWeather. loadWeather shows the kept forecast
 * at once, then asks WeatherRequester for a new one with the kept forecast's update time.
 * onSuccess parses the reply, stamps it and saves it under the key it came with, and redraws only
 * if the page still shows that place. Setting changes redraw from the kept forecast without a
 * fetch, and the detail screens get the forecast's lists through a Bundle.
 */
package com.torvavel.weather.forecast.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dailyforecast.weather.R;
import com.torvavel.weather.forecast.app.adapters.HourlyAdapter2;
import com.torvavel.weather.forecast.app.adapters.WeekAdapter;
import com.torvavel.weather.forecast.app.custom.RoundedValueFormatter;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.weather.Currently;
import com.torvavel.weather.forecast.app.models.weather.DataDay;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.network.RequestType;
import com.torvavel.weather.forecast.app.network.WeatherRequester;
import com.torvavel.weather.forecast.app.util.AdHelper;
import com.torvavel.weather.forecast.app.util.DateFormatHelper;
import com.torvavel.weather.forecast.app.util.IconUtils;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.weather.AdsHolder;
import com.torvavel.weather.forecast.app.weather.listeners.BackListener;
import com.torvavel.weather.forecast.app.weather.listeners.DayClickListener;
import com.torvavel.weather.forecast.app.weather.listeners.HourClickListener;

import java.util.ArrayList;

/**
 * One place's page: its forecast (the conditions now, the next hours, the week and a strip of the
 * days' highs), fetched and kept under the place's key. Its parts open the detail screens. The
 * advertisement entry's page shows the page banner instead.
 */
public class LocationFragment extends BaseWeatherFragment implements DayClickListener, HourClickListener, BackListener {
    private static final String KEY_ADDRESS = "KEY_ADDRESS";
    private static final String KEY_FETCH_LATEST = "KEY_FETCH_LATEST";

    /**
     * Set from the arguments and replaced by setAddress; key() and every fetch follow it.
     */
    private Address address;
    private boolean fetchLatest;
    /**
     * The forecast on screen, null until a kept copy or a reply is found. showWeather and the
     * detail screens read it.
     */
    private WeatherEntity weather;
    /**
     * Created with this fragment, which handles its replies in onSuccess and onError.
     */
    private WeatherRequester requester;
    /**
     * Null until onCreateView. The loading and drawing methods skip their work while it is null,
     * so calls made before the view exists only change fields.
     */
    private View rootView;

    /** With fetchLatest the page asks for the forecast even if the kept one is under 15 minutes old. */
    public static LocationFragment newInstance(Address address, boolean fetchLatest) {
        Bundle args = new Bundle();
        // The address goes in as Serializable, so it survives the fragment being recreated from
        // its arguments.
        args.putSerializable(KEY_ADDRESS, address);
        args.putBoolean(KEY_FETCH_LATEST, fetchLatest);
        LocationFragment fragment = new LocationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is read without a null check, so the fragment must be made through
        // newInstance.
        address = (Address) getArguments().getSerializable(KEY_ADDRESS);
        fetchLatest = getArguments().getBoolean(KEY_FETCH_LATEST);
        requester = new WeatherRequester(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_location, container, false);
        // The ad entry never loads weather and leaves the "more days" label without a click
        // listener.
        if (address.isAdView()) {
            rootView.findViewById(R.id.ll_location_weather).setVisibility(View.GONE);
            AdHelper.attachAdView(getContext(), (ViewGroup) rootView.findViewById(R.id.ll_location_ad), AdsHolder.pageBannerAd);
            return rootView;
        }
        rootView.findViewById(R.id.tv_location_more_days).setOnClickListener(v -> openDays());
        // Only this first load may be forced by fetchLatest; later loads pass false.
        loadWeather(fetchLatest);
        return rootView;
    }

    /** The page now shows this place; isFirst tells the first place in the list. */
    public void setAddress(Address address, boolean isFirst) {
        this.address = address;
        // Before the view exists only the field changes, and onCreateView then loads the new
        // place.
        if (rootView != null && !address.isAdView()) {
            loadWeather(false);
        }
    }

    /** Asks for the place's forecast, which comes unless the kept one is under 15 minutes old. */
    public void refreshData() {
        if (rootView != null && !address.isAdView()) {
            loadWeather(false);
        }
    }

    /**
     * Built from the coordinates, so it needs a geometry; loadWeather checks for one before
     * calling it.
     */
    private String key() {
        return WeatherUtils.buildLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
    }

    private void loadWeather(boolean force) {
        // A place without coordinates, such as the current place not yet found, shows nothing and
        // fetches nothing.
        if (address.getGeometry() == null || address.getGeometry().getLocation() == null) {
            return;
        }
        // The kept forecast is drawn before the request so the page isn't blank while it waits.
        weather = ApplicationModules.getInstance().getWeatherData(getContext(), key());
        showWeather();
        // A current place that was found anew is fetched at once.
        if (address.isCurrentAddress && PreferenceHelper.getBooleanSPR(ApplicationModules.IS_NEED_UPDATE_CURRENT, getContext())) {
            // Cleared before fetching, so a current-place page that loads later doesn't force a
            // second fetch for the same flag.
            PreferenceHelper.saveBooleanSPR(ApplicationModules.IS_NEED_UPDATE_CURRENT, false, getContext());
            force = true;
        }
        // onError hides the spinner, and onSuccess hides it after a reply that parses.
        rootView.findViewById(R.id.progress_location).setVisibility(View.VISIBLE);
        requester.setExtraInfo(key());
        // The last argument is the kept forecast's update time in milliseconds, or 0. With force
        // set or nothing kept it is 0, so the request is made whatever the kept forecast's age.
        requester.getWeatherData(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(),
                force || weather == null ? 0 : weather.getUpdatedTime());
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String key) {
        // Null for a reply that doesn't parse, and such a reply is dropped without being saved.
        WeatherEntity fetched = WeatherUtils.parseWeatherEntity(response);
        if (fetched == null || rootView == null) {
            return;
        }
        // In milliseconds, the same value loadWeather later passes on as the forecast's age.
        fetched.setUpdatedTime(System.currentTimeMillis());
        fetched.setAddressFormatted(address.getFormatted_address());
        // Saved under the key the reply came with, even if the page has moved to another place, so
        // that place's forecast isn't lost.
        ApplicationModules.getInstance().saveWeatherData(getContext(), key, fetched);
        // For example, if the page switches from place A to B before A's reply arrives, A's
        // forecast is saved under A's key but B stays on screen.
        if (key.equals(key())) {
            weather = fetched;
            showWeather();
        }
        rootView.findViewById(R.id.progress_location).setVisibility(View.GONE);
    }

    @Override
    public void onError(RequestType requestType, int responseCode, String message) {
        if (rootView != null) {
            rootView.findViewById(R.id.progress_location).setVisibility(View.GONE);
        }
    }

    /**
     * Derived from the forecast on screen, so weather must not be null when this is called.
     */
    private int offsetMillis() {
        return DateFormatHelper.getOffsetMillis(weather);
    }

    /**
     * Returns digits only, with the unit drawn separately; the chart parses this string back into
     * a float.
     */
    private String temperature(double fahrenheit) {
        return String.valueOf(Math.round(isFahrenheit() ? fahrenheit : WeatherUtils.fahrenheitToCelsius(fahrenheit)));
    }

    private void showWeather() {
        // Without the view, or a forecast with current conditions, there is nothing to draw.
        if (rootView == null || weather == null || weather.getCurrently() == null) {
            return;
        }
        Currently now = weather.getCurrently();
        ((TextView) rootView.findViewById(R.id.tv_location_temperature)).setText(temperature(now.getTemperature()));
        ((TextView) rootView.findViewById(R.id.tv_location_unit)).setText(isFahrenheit() ? "°F" : "°C");
        ((TextView) rootView.findViewById(R.id.tv_location_summary)).setText(WeatherUtils.translateSummary(now.getSummary(), getContext()));
        ((ImageView) rootView.findViewById(R.id.iv_location_summary)).setImageResource(WeatherUtils.getSummaryIcon(now.getSummary(), now.getIcon()));
        ((TextView) rootView.findViewById(R.id.tv_location_details)).setText(getString(R.string.lbl_location_details,
                temperature(now.getApparentTemperature()), Math.round(now.getHumidity() * 100),
                WeatherUtils.formatWindSpeed(getContext(), now.getWindSpeed()), WeatherUtils.getWindDirection(now.getWindBearing(), getContext())));
        ((TextView) rootView.findViewById(R.id.tv_location_time)).setText(
                DateFormatHelper.formatWithLocaleStyle(System.currentTimeMillis(), offsetMillis(), getContext()) + " "
                        + DateFormatHelper.formatNowWithPattern(offsetMillis(), is12HourFormat() ? "hh:mm a" : "HH:mm"));
        ((ImageView) rootView.findViewById(R.id.iv_location_background)).setImageResource(
                isBgImageHidden() ? R.drawable.nobg : IconUtils.getBackgroundResource(now.getIcon()));

        // The adapters are rebuilt on every draw so unit and format changes show at once. This
        // fragment serves as both the hour click and the hour touch listener.
        RecyclerView hourly = rootView.findViewById(R.id.rv_location_hourly);
        hourly.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        hourly.setAdapter(new HourlyAdapter2(getContext(), weather.getHourly().getData(), offsetMillis(), isFahrenheit(), is12HourFormat(), this, this));
        RecyclerView daily = rootView.findViewById(R.id.rv_location_daily);
        daily.setLayoutManager(new LinearLayoutManager(getContext()));
        // The week list gets the time zone id, while the hours get the fixed offset.
        daily.setAdapter(new WeekAdapter(getContext(), weather.getDaily().getData(), weather.getTimezone(), this));

        LinearLayout chart = rootView.findViewById(R.id.ll_location_chart);
        // Cleared first so that a repeated draw doesn't append a second row of labels.
        chart.removeAllViews();
        RoundedValueFormatter formatter = new RoundedValueFormatter(getContext());
        for (DataDay day : weather.getDaily().getData()) {
            TextView label = new TextView(getContext());
            // A high of 71.6 with Fahrenheit on becomes "72", then 72f, which the formatter
            // renders.
            label.setText(formatter.getFormattedValue(Float.parseFloat(temperature(day.getTemperatureMax())), null, 0, null));
            // Zero width with weight 1 gives each day an equal share of the row.
            chart.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private Bundle detailArguments() {
        Bundle args = new Bundle();
        args.putSerializable("KEY_DAY", weather.getDaily().getData());
        args.putSerializable("KEY_HOURLY", weather.getHourly().getData());
        args.putInt("KEY_OFFSET", offsetMillis());
        args.putString("KEY_TIMEZONE", weather.getTimezone());
        args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
        return args;
    }

    private void openDetails(BaseWeatherFragment fragment) {
        mainActivity.showFragment(fragment, true);
        mainActivity.setBackgroundAndHideViews(R.drawable.bg_search_location);
        mainActivity.setLocationEnabled(true);
        // The static drawer is locked closed while a detail screen is shown.
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /** The week's days, in detail. */
    private void openDays() {
        // Nothing opens before a forecast has been drawn.
        if (weather == null) {
            return;
        }
        DailyListFragment fragment = new DailyListFragment();
        fragment.setArguments(detailArguments());
        mainActivity.dailyFragment = fragment;
        openDetails(fragment);
    }

    /** A tap on the hours: the next hours, in detail. */
    @Override
    public void onViewClick(View view, boolean yes) {
        if (weather == null) {
            return;
        }
        HourlyListFragment fragment = new HourlyListFragment();
        fragment.setArguments(detailArguments());
        mainActivity.hourlyFragment = fragment;
        openDetails(fragment);
    }

    @Override
    public void onHourTouch(View view, int position) {
        // Stops the parent and its ancestors from intercepting this gesture, so the hours row
        // keeps the touch.
        view.getParent().requestDisallowInterceptTouchEvent(true);
    }

    /** A tap on a day of the week: that day's hours, fetched. */
    @Override
    public void onItemClick(View view, int position, boolean longClick) {
        DataDay day = weather.getDaily().getData().get(position);
        HourlyWeatherFragment fragment = HourlyWeatherFragment.newInstance(address.getFormatted_address(), weather.getTimezone(),
                address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(), day.getTime());
        fragment.setDay(day);
        mainActivity.weatherFragment = fragment;
        openDetails(fragment);
    }

    @Override
    public void onTemperatureUnitChanged() {
        // Redraws from the kept forecast without fetching.
        showWeather();
    }

    @Override
    public void onMeasurementUnitChanged() {
        showWeather();
    }

    @Override
    public void onTimeFormatChanged() {
        showWeather();
    }

    @Override
    public void onDateFormatChanged() {
        showWeather();
    }

    @Override
    public void onBackgroundChanged() {
        showWeather();
    }

    @Override
    public void onWeatherUpdated() {
        // Goes through refreshData, so the 15-minute rule applies, and the ad entry or a page
        // whose view isn't built yet does nothing.
        refreshData();
    }
}
