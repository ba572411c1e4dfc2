/*
 * Shows a list of daily forecasts that arrive through the fragment arguments. onCreateView
 * inflates the layout, counts the visit in AdsHolder.detailScreenCount and calls initViews, which
 * sets the toolbar as the action bar, attaches the bottom banner, reads the days, time offset,
 * zone and address from the bundle, and fills a DetailsAdapter in day mode. When the temperature
 * unit or time format changes, the adapter is rebuilt with the current preference values instead
 * of being updated in place.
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
import com.torvavel.weather.forecast.app.util.AdHelper;
import com.torvavel.weather.forecast.app.weather.AdsHolder;
import com.dailyforecast.weather.R;

import java.util.ArrayList;

public class DailyListFragment extends BaseWeatherFragment {
    private View rootView;
    private Toolbar toolbar;
    private TextView addressTextView;
    /**
     * The list the adapter reads; refreshItems refills this same list from days, so the adapter
     * keeps a reference to it.
     */
    private ArrayList<Object> dayItems = new ArrayList<Object>();
    private ArrayList<DataDay> days = new ArrayList<DataDay>();
    private ListView listView;
    private DetailsAdapter adapter;
    private int timeOffset = 0;
    private String timeZone;
    private String addressName;
    private LinearLayout bannerBottom;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_list_day, container,
                false);
        // Counts every view creation, including a recreated view of the same fragment.
        AdsHolder.detailScreenCount ++;
        initViews();
        return rootView;
    }

    private void refreshItems() {
        // Cleared before refilling, so repeated calls do not duplicate the days.
        dayItems.clear();
        dayItems.addAll(days);
    }

    private void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar_daily);
        addressTextView = rootView.findViewById(R.id.tv_address_name);
        listView = rootView.findViewById(R.id.lvDay);
        bannerBottom = rootView.findViewById(R.id.ll_banner_bottom);
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        loadBanner();
        Bundle bundle = getArguments();
        // The fragment requires arguments, since getArguments is used without a null check;
        // KEY_DAY is cast unchecked to a list of DataDay.
        days = (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");
        timeOffset = bundle.getInt("KEY_OFFSET");
        timeZone = bundle.getString("KEY_TIMEZONE");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        addressTextView.setText(addressName);
        refreshItems();
        // The null argument is the hourly list, which day mode does not get; the Fahrenheit and
        // 12-hour flags are read once and passed to the constructor, which is why the change
        // handlers build a new adapter.
        adapter = new DetailsAdapter(getActivity(), null, dayItems, timeZone, timeOffset, AdsHolder.DAY_TYPE, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        // An empty day list hides the ListView and asks MainActivity for the search-location
        // background.
        if (dayItems.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.setBackgroundAndHideViews(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    public void loadBanner() {
        AdHelper.attachAdView(getContext(), bannerBottom, AdsHolder.mainBannerAd);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // Rebuilt instead of only notified, because the flags are passed in through the
        // constructor; the lists, zone and offset are reused.
        adapter = new DetailsAdapter(getActivity(), null, dayItems, timeZone, timeOffset, AdsHolder.DAY_TYPE, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // The same rebuild as for the unit change, so the new 12-hour setting reaches the rows.
        adapter = new DetailsAdapter(getActivity(), null, dayItems, timeZone, timeOffset, AdsHolder.DAY_TYPE, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
