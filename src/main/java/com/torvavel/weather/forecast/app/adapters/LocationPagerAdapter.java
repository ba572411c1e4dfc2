/*
 * Pages LocationFragments across the saved addresses in a circle. With more than one address, two
 * extra pages are added: page 0 mirrors the last address and page size + 1 the first, so address i
 * sits on page i + 1. Fragments are kept in a SparseArray keyed by page, created in getItem on
 * first request and reused afterwards. updatePage, refreshPage and bindPage act only on fragments
 * already created and skip null slots.
 */
package com.torvavel.weather.forecast.app.adapters;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torvavel.weather.forecast.app.fragments.LocationFragment;
import com.torvavel.weather.forecast.app.models.Location.Address;

import java.util.ArrayList;

public class LocationPagerAdapter extends FragmentStatePagerAdapter {

    private boolean circular;
    private ArrayList<Address> addresses;
    /**
     * One slot per page, holding null until getItem creates that page's fragment.
     */
    SparseArray<Fragment> fragments;

    @Override
    public int getCount() {
        // For example, 3 addresses give 5 pages, 1 address gives 1 page and an empty list gives 0.
        int count = addresses.size();
        if (count > 1 && this.circular) {
            count += 2;
        }
        return count;
    }

    /**
     * The null check is a guard; the constructor already replaces a null list with an empty one.
     */
    public int getAddressCount() {
        if (addresses == null) {
            return 0;
        }
        return addresses.size();
    }

    /**
     * Pages 0 and size + 1 are edge copies (when there is more than one address) and are not
     * rebound or reloaded here, so only the real page fetches data. The second setAddress argument
     * is true only for the first address.
     */
    public void updatePage(int position) {
        boolean bindData = true;
        int addressIndex = position - 1;
        int addressCount = addresses.size();
        // A single address has no edge pages, so page 0 is the address itself; position - 1 would
        // be -1.
        if (addressCount == 1) {
            addressIndex = 0;
        } else if (position == 0) {
            addressIndex = addressCount - 1;
            bindData = false;
        } else if (position == addressCount + 1) {
            addressIndex = 0;
            bindData = false;
        }
        if (this.fragments.get(position) != null && bindData) {
            LocationFragment fragment = (LocationFragment) this.fragments.get(position);
            fragment.setAddress(addresses.get(addressIndex), addressIndex == 0);
            fragment.refreshData();
        }
    }

    /**
     * Applies the same edge-page rule as updatePage, but only reloads data and never calls
     * setAddress.
     */
    public void refreshPage(int position) {
        boolean refreshData = true;
        int addressCount = addresses.size();
        if (addressCount > 1 && (position == 0 || position == addressCount + 1)) {
            refreshData = false;
        }
        if (this.fragments.get(position) != null && refreshData) {
            LocationFragment fragment = (LocationFragment) this.fragments.get(position);
            fragment.refreshData();
        }
    }

    /**
     * Unlike updatePage, this also binds the edge copies, so they show the same address as the
     * page they mirror. With one address, page 0 maps to index count - 1, which is 0.
     */
    public void bindPage(int position) {
        int addressIndex = position - 1;
        int addressCount = addresses.size();
        if (position == 0) {
            addressIndex = addressCount - 1;
        } else if (position == addressCount + 1) {
            addressIndex = 0;
        }
        if (this.fragments.get(position) != null) {
            ((LocationFragment) this.fragments.get(position)).setAddress(addresses.get(addressIndex), addressIndex == 0);
        }
    }

    // Page 0 shows the last address and page size + 1 the first one, so paging wraps around.
    public int getRealPosition(int position) {
        // For example, with 3 addresses page 0 maps to 2, page 1 to 0, page 3 to 2 and page 4 to
        // 0.
        int count = addresses.size();
        if (position == 0) {
            return count - 1;
        }
        if (position == count + 1) {
            return 0;
        }
        return position - 1;
    }

    public LocationPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        // circular must be set before initFragments, which reads it to size the slot table.
        this.circular = true;
        this.fragments = new SparseArray<>();
        this.addresses = addresses;
        if (this.addresses == null) {
            this.addresses = new ArrayList<>();
        }
        initFragments();
    }

    /**
     * One null slot per page; fragments are created lazily in getItem() on first request.
     */
    private void initFragments() {
        this.fragments.clear();
        int count = this.addresses.size();
        if (count > 1 && this.circular) {
            count += 2;
        }
        for (int i = 0; i < count; i++) {
            this.fragments.put(i, null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Page 1, the first real address, is created with fetchLatest false; every other page,
        // edge copies included, gets true. The flag applies only when the fragment is first
        // created, because a stored fragment is returned on later calls without being recreated.
        boolean fetchLatest = true;
        int addressIndex = getRealPosition(position);
        if (position == 1) {
            fetchLatest = false;
        }
        if (this.fragments.get(position) == null) {
            this.fragments.put(position, LocationFragment.newInstance(this.addresses.get(addressIndex), fetchLatest));
        }
        return this.fragments.get(position);
    }
}
