/*
 * Keeps the saved places as one JSON list in the default preferences through PreferenceHelper.
 * Each change loads the whole list, edits it and writes it back. The methods are static
 * synchronized on one class lock, so these load-edit-save steps don't interleave with each other.
 */
package com.torvavel.weather.forecast.app.database;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torvavel.weather.forecast.app.models.Location.Address;

import java.util.ArrayList;

/** The places the user saved, in the order they were added, kept as one JSON list. */
public class Preference {
    private static final String KEY_ADDRESS_LIST = "KEY_ADDRESS_LIST";

    /** The saved places, or null before any was saved. */
    @SuppressWarnings("unchecked")
    public static synchronized ArrayList<Address> getAddressList(Context context) {
        return (ArrayList<Address>) PreferenceHelper.getObjectSPR(KEY_ADDRESS_LIST,
                new TypeToken<ArrayList<Address>>() {
                }.getType(), context);
    }

    /**
     * Turns a missing list into an empty one, so add and remove can work on it.
     */
    private static ArrayList<Address> loadList(Context context) {
        ArrayList<Address> addresses = getAddressList(context);
        return addresses == null ? new ArrayList<>() : addresses;
    }

    /** Adds the place at the end, with an id one above the highest. */
    public static synchronized void addDataBase(Context context, Address address) {
        // Ids need not be consecutive: with ids 1 and 3 the new place gets 4, and an empty list
        // gives 1. The id of the address passed in is changed.
        ArrayList<Address> addresses = loadList(context);
        int id = 0;
        for (Address a : addresses) {
            id = Math.max(id, a.getId());
        }
        address.setId(id + 1);
        addresses.add(address);
        PreferenceHelper.saveObjectSPR(addresses, KEY_ADDRESS_LIST, context);
    }

    public static synchronized void removeDataBase(Context context, int index) {
        ArrayList<Address> addresses = loadList(context);
        if (index >= 0 && index < addresses.size()) {
            addresses.remove(index);
            PreferenceHelper.saveObjectSPR(addresses, KEY_ADDRESS_LIST, context);
        }
    }

    public static synchronized void removeAddressInDB(Context context, String formattedAddress) {
        ArrayList<Address> addresses = loadList(context);
        // Walks from the back so that removing an entry doesn't shift entries not yet checked.
        // Every match is removed, and the list is written even when none matched.
        for (int i = addresses.size() - 1; i >= 0; i--) {
            if (addresses.get(i).getFormatted_address() != null
                    && addresses.get(i).getFormatted_address().equals(formattedAddress)) {
                addresses.remove(i);
            }
        }
        PreferenceHelper.saveObjectSPR(addresses, KEY_ADDRESS_LIST, context);
    }
}
