/*
 * Shows an hourly forecast list from data passed in the arguments, with the day list supplying the
 * moon phase. onCreateView inflates the hourly layout, counts the visit in
 * AdsHolder.detailScreenCount and runs initViews, which sets the toolbar as the action bar,
 * attaches the bottom banner, copies the hours into hourItems and builds a DetailsAdapter in hour
 * mode. Changes to the temperature unit, measurement unit or time format each rebuild the adapter
 * over the same lists, with freshly read Fahrenheit and 12-hour flags.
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
import com.torvavel.weather.forecast.app.models.weather.DataDay;
import com.torvavel.weather.forecast.app.models.weather.DataHour;
import com.torvavel.weather.forecast.app.util.AdHelper;
import com.torvavel.weather.forecast.app.weather.AdsHolder;
import com.dailyforecast.weather.R;

import java.util.ArrayList;

public class HourlyListFragment extends BaseWeatherFragment {

    private View rootView;
    private Toolbar toolbar;
    private TextView timeTextView;
    private TextView addressTextView;
    /**
     * Rows for the adapter, filled by refreshHourItems from hours.
     */
    private ArrayList<Object> hourItems = new ArrayList<>();
    /**
     * Replaced in initViews by the KEY_DAY list; its first element must be a DataDay, because the
     * moon phase is taken from it.
     */
    private ArrayList<Object> dayItems = new ArrayList<>();
    private ArrayList<DataHour> hours = new ArrayList<DataHour>();
    private ListView listView;
    private DetailsAdapter adapter;
    private int timeOffset = 0;
    private String timeZone;
    private String addressName;
    private LinearLayout bannerBottom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container,
                false);
        AdsHolder.detailScreenCount ++;
        initViews();
        return rootView;
    }

    private void refreshHourItems() {
        // A missing KEY_HOURLY entry leaves hours null; returning early keeps hourItems as it was,
        // which is empty on the first load.
        if(hours == null){
            return;
        }
        hourItems.clear();
        hourItems.addAll(hours);
    }

    private void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        addressTextView = rootView.findViewById(R.id.tv_address_name);
        timeTextView = rootView.findViewById(R.id.tv_hourly_time);
        listView = rootView.findViewById(R.id.lvHour);
        bannerBottom = rootView.findViewById(R.id.ll_banner_bottom);
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        loadBanner();
        Bundle bundle = getArguments();
        // Both lists come from the caller's bundle through unchecked casts; getArguments must not
        // be null.
        hours = (ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY");
        dayItems = (ArrayList<Object>) bundle.getSerializable("KEY_DAY");
        refreshHourItems();
        timeZone = bundle.getString("KEY_TIMEZONE");
        timeOffset = bundle.getInt("KEY_OFFSET");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        addressTextView.setText(addressName);
        // The title is the plain hourly heading, with no date appended.
        timeTextView.setText(getContext().getString(R.string.title_hourly_weather));
        // Both the hourly rows and the day list are passed, with HOUR_TYPE as the mode.
        adapter = new DetailsAdapter(getActivity(), hourItems, dayItems, timeZone, timeOffset, AdsHolder.HOUR_TYPE, isFahrenheit(), is12HourFormat());
        // Uses the first day's moon phase, so dayItems must be non-empty and start with a DataDay
        // for the get and the cast to succeed.
        adapter.setMoonPhase(((DataDay)dayItems.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Visibility is set after notifyDataSetChanged; an empty hour list hides the list and asks
        // MainActivity for the search-location background.
        if (hourItems.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.setBackgroundAndHideViews(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    public void loadBanner() {
        AdHelper.attachAdView(getContext(), bannerBottom, AdsHolder.mainBannerAd);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // Rebuilt because the Fahrenheit and 12-hour flags go in through the constructor;
        // setMoonPhase is not repeated here.
        adapter = new DetailsAdapter(getActivity(), hourItems, dayItems, timeZone, timeOffset, AdsHolder.HOUR_TYPE, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMeasurementUnitChanged() {
        super.onMeasurementUnitChanged();
        // A measurement change triggers the same rebuild; DailyListFragment does not override this
        // handler.
        adapter = new DetailsAdapter(getActivity(), hourItems, dayItems, timeZone, timeOffset, AdsHolder.HOUR_TYPE, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // Same rebuild, so the rows pick up the new 12-hour setting.
        adapter = new DetailsAdapter(getActivity(), hourItems, dayItems, timeZone, timeOffset, AdsHolder.HOUR_TYPE, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
