/*
 * Shows the saved places and lets the user turn current-location use on or off, mark places for
 * deletion, add a place through SearchLocationActivity, or pick one to return to the caller. The
 * list is read from Preference when the screen is built and again after a place is added. The
 * adapter reports deletions through onListChanged and row taps through onItemClick.
 * addressesChanged gathers every change to the list or the toggle so the result intent can carry a
 * changed flag. After each change, widgets are refreshed and the notification service is restarted
 * if the ongoing-notification preference is on.
 */
package com.torvavel.weather.forecast.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvavel.weather.forecast.app.adapters.AddressAdapter;
import com.torvavel.weather.forecast.app.util.AdHelper;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.Preference;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.service.NotificationService;
import com.torvavel.weather.forecast.app.weather.AdsHolder;
import com.torvavel.weather.forecast.app.weather.listeners.BackListener;
import com.dailyforecast.weather.R;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class MyLocationActivity extends BaseActivity implements AddressAdapter.AddressListener, BackListener {
    /**
     * In-memory copy of the saved places that backs the adapter; it is replaced, not edited, when
     * the list is reloaded.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    private AddressAdapter adapter;
    /**
     * Selection mode for deleting; it is passed to every adapter this class builds so a rebuilt
     * adapter keeps the same mode.
     */
    private boolean deleteMode = false;
    private boolean currentLocationEnabled = false;
    /**
     * Set by the toggle, by an added place and by a deletion; it decides whether the result intent
     * gets the KEY_ADDRESS_LIST_BE_CHANGED extra.
     */
    private boolean addressesChanged = false;
    private LinearLayout bannerContainer, addLocationContainer;
    private RecyclerView locationList;
    private ImageView editLocationIcon, deleteLocationIcon;
    private ToggleButton currentLocationToggle;
    private Address selectedAddress;
    Toolbar toolbar;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_location);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBanner();
    }

    private void loadBanner() {
        if (AdHelper.isAdEnabled(this)) {
            AdHelper.attachAdView(this, bannerContainer, AdsHolder.mainBannerAd);
        }
    }

    private void initViews() {
        // A null or empty stored list becomes a fresh empty list, so later size checks and the
        // adapter never see null.
        addressList = Preference.getAddressList(this);
        if (addressList == null || addressList.size() == 0) {
            addressList = new ArrayList<>();
        }
        // Only a non-empty list gives a first entry to keep as selectedAddress.
        if (addressList.size() > 0) {
            selectedAddress = addressList.get(0);
        }

        toolbar = findViewById(R.id.toolbar_edit);
        bannerContainer = findViewById(R.id.ll_banner_edit);
        addLocationContainer = findViewById(R.id.ll_add_location);
        currentLocationToggle = findViewById(R.id.tg_current_location);
        editLocationIcon = findViewById(R.id.iv_edit_location);
        deleteLocationIcon = findViewById(R.id.iv_delete_location);
        locationList = findViewById(R.id.rv_my_location);
        adapter = new AddressAdapter(this, addressList, deleteMode, this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        locationList.setLayoutManager(layoutManager);
        locationList.setItemAnimator(new DefaultItemAnimator());
        locationList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The delete icon starts hidden and only the delete handler below changes it again.
        deleteLocationIcon.setVisibility(View.GONE);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The toggle is set before its listener is attached, so restoring the saved state does not
        // itself count as a change or trigger a save and refresh.
        currentLocationEnabled = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext());
        currentLocationToggle.setChecked(currentLocationEnabled);
        currentLocationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                addressesChanged = true;
                if (isChecked) {
                    preferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getContext());
                    currentLocationEnabled = true;
                } else {
                    preferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, getContext());
                    currentLocationEnabled = false;
                }
                // Marks current-weather data as needing an update, because turning current
                // location on or off changes which place the weather refers to.
                PreferenceHelper.saveKeyWeatherDataCurAllChange(getContext(), ApplicationModules.IS_NEED_UPDATE_CURRENT);
                WeatherUtils.updateWidgets(getContext());
                startNotificationIfEnabled();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
        editLocationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterDeleteMode();
            }
        });
        // With nothing selected, a tap leaves delete mode and hides the icon; otherwise it asks
        // the adapter to confirm deleting the selection.
        deleteLocationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    if (adapter.isSelectionEmpty()) {
                        deleteMode = false;
                        deleteLocationIcon.setVisibility(View.GONE);
                        adapter.setSelectionMode(false);
                    } else {
                        adapter.showDeleteDialog(0);
                    }
                }
            }
        });
        addLocationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyLocationActivity.this, SearchLocationActivity.class);
                // Request code 115 is the one onActivityResult checks before reloading the list.
                startActivityForResult(intent, 115);
            }
        });

        editLocationIcon.setVisibility(View.GONE);
    }

    @Override
    public synchronized void finishOnce() {
        handleBack();
    }

    private void handleBack() {
        // When current location is on, the user may leave with no saved places, since current
        // location can still be used.
        boolean allowDeleteAll = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext());
        ArrayList<Address> savedAddresses = Preference.getAddressList(getContext());
        // Leaving is blocked with a toast when there is no stored list or the shown list is empty,
        // and current location is off; for example, an empty list with the toggle off keeps the
        // user here.
        if ((savedAddresses == null || (addressList != null && addressList.size() == 0)) && !allowDeleteAll) {
            Toast.makeText(getContext(), getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();
        } else {
            Intent intentData = new Intent();
            setResult(RESULT_OK, intentData);
            if (addressesChanged) {
                intentData.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the search screen reloads anything; a cancelled search
        // leaves the list and flags as they were.
        if (resultCode == RESULT_OK && requestCode == 115) {
            addressesChanged = true;
            addressList = Preference.getAddressList(this);
            if (addressList == null || addressList.size() == 0) {
                addressList = new ArrayList<>();
            }
            // The old adapter's selection is carried over to the new one so marked rows stay
            // marked after the list is rebuilt.
            List<String> selectedItems = new ArrayList<>();
            if (adapter != null) {
                selectedItems = adapter.getSelectedItems();
            }
            adapter = new AddressAdapter(this, addressList, deleteMode, this, this);
            adapter.setSelectedItems(selectedItems);
            locationList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (addressList == null || addressList.size() == 0) {
                editLocationIcon.setVisibility(View.GONE);
                deleteLocationIcon.setVisibility(View.GONE);
            }
            WeatherUtils.updateWidgets(getContext());
            startNotificationIfEnabled();
        }
    }

    private void startNotificationIfEnabled() {
        // The service is started again only when the user has the ongoing notification turned on,
        // so it can show the changed place data.
        if (preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            startService(new Intent(this, NotificationService.class));
        }
    }

    /**
     * Runs only once per entry into delete mode; taps while already in it do nothing.
     */
    private void enterDeleteMode() {
        if (!deleteMode) {
            deleteMode = true;
            editLocationIcon.setVisibility(View.GONE);
            UtilsLib.showToast(this, getString(R.string.lbl_select_addresses_to_delete));
            // The adapter is normally built in initViews, so this branch only covers a missing
            // adapter.
            if (adapter == null) {
                adapter = new AddressAdapter(this, addressList, deleteMode, this, this);
                locationList.setAdapter(adapter);
            } else {
                adapter.setSelectionMode(deleteMode);
            }
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onItemClick(View view, int position, boolean longClick) {
        // Only taps on the row body return a place; position indexes addressList, and the caller
        // gets the formatted address as the chosen place.
        if (view.getId() == R.id.ll_my_location) {
            Intent intentData = new Intent();
            if (addressesChanged) {
                intentData.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }
            intentData.putExtra("KEY_FORMATTED_ADDRESS", addressList.get(position).getFormatted_address());
            setResult(RESULT_OK, intentData);
            finish();
        }
    }

    @Override
    public void onListChanged() {
        // In delete mode the adapter is rebuilt; if storage now holds no places, addressList is
        // swapped for an empty list so the new adapter shows nothing.
        if (deleteMode) {
            List<Address> savedAddresses = Preference.getAddressList(getContext());
            if (savedAddresses == null || savedAddresses.size() == 0) {
                addressList = new ArrayList<>();
            }
            adapter = new AddressAdapter(this, addressList, deleteMode, this, this);
            locationList.setAdapter(adapter);
        }

        addressesChanged = true;
        // With no places left, both edit and delete icons are hidden, since there is nothing to
        // select.
        if (addressList.size() == 0) {
            editLocationIcon.setVisibility(View.GONE);
            deleteLocationIcon.setVisibility(View.GONE);
        }
        WeatherUtils.updateWidgets(getContext());
        startNotificationIfEnabled();
    }
}
