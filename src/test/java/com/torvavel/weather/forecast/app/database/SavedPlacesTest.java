/*
 * Robolectric tests for stored places and searches. Preference keeps the saved list, with ids and
 * removal by index or name. ApplicationModules builds the page list, putting a current-location
 * entry first when that setting is on. It also answers local searches from earlier saved results
 * and serves famous cities that AddressStore loaded from an asset. Each test starts from empty
 * storage as Robolectric gives it.
 */
package com.torvavel.weather.forecast.app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.torvavel.weather.forecast.app.models.FamousCity;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.Location.Geometry;
import com.torvavel.weather.forecast.app.models.Location.Location;
import com.torvavel.weather.forecast.app.models.search.SearchAddress;
import com.torvavel.weather.forecast.app.models.search.SearchAddressEntity;
import com.torvavel.weather.forecast.app.util.AddressStore;
import com.torvavel.weather.forecast.app.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedPlacesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an address wrapping its coordinates in Geometry and Location, as the stored places
     * carry them.
     */
    private static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /**
     * Reduces addresses to their formatted names so whole lists compare in one assertEquals.
     */
    private static List<String> names(List<Address> addresses) {
        List<String> names = new ArrayList<>();
        for (Address a : addresses) {
            names.add(a.getFormatted_address());
        }
        return names;
    }

    @Test
    public void placesAreAddedAndRemovedByIndexAndByName() {
        // An empty store answers null, not an empty list.
        assertNull(Preference.getAddressList(context));
        Preference.addDataBase(context, place("Paris, France", 48.85, 2.35));
        Preference.addDataBase(context, place("Rome, Italy", 41.9, 12.5));
        Preference.addDataBase(context, place("Cairo, Egypt", 30.04, 31.24));
        // Ids count from 1 in the order places are added, so the third place gets 3.
        assertEquals(3, Preference.getAddressList(context).get(2).getId());

        // Index 1 removes the middle entry, Rome. Removal by name then drops Paris and leaves only
        // Cairo.
        Preference.removeDataBase(context, 1);
        assertEquals(List.of("Paris, France", "Cairo, Egypt"), names(Preference.getAddressList(context)));
        Preference.removeAddressInDB(context, "Paris, France");
        assertEquals(List.of("Cairo, Egypt"), names(Preference.getAddressList(context)));
    }

    @Test
    public void theCurrentPlaceComesFirstOnlyWhileCurrentLocationIsOn() {
        Preference.addDataBase(context, place("Rome, Italy", 41.9, 12.5));
        // With current location off, the pages are just the saved places.
        assertEquals(List.of("Rome, Italy"), names(ApplicationModules.getAddressList(context)));

        // Turning it on puts a current entry first even before any current address is saved. That
        // entry has no geometry yet.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        Address waiting = ApplicationModules.getAddressList(context).get(0);
        assertTrue(waiting.isCurrentAddress);
        assertNull(waiting.getGeometry());

        // Once an address is saved under KEY_OBJECT_ADDRESS, it becomes the first page, marked
        // current. Rome follows unmarked.
        PreferenceHelper.saveObjectSPR(place("London,United Kingdom", 51.5, -0.12), "KEY_OBJECT_ADDRESS", context);
        List<Address> pages = ApplicationModules.getAddressList(context);
        assertEquals(List.of("London,United Kingdom", "Rome, Italy"), names(pages));
        assertTrue(pages.get(0).isCurrentAddress);
        assertFalse(pages.get(1).isCurrentAddress);
    }

    @Test
    public void earlierSearchesAreFoundByTheirBeginningOrAName() {
        SearchAddress search = new SearchAddress();
        // The saved key comes from toSearchKey, and the lookups below expect "lo" to match it.
        search.key = WeatherUtils.toSearchKey("  Lon ");
        SearchAddressEntity london = new SearchAddressEntity();
        london.address_name = "London, United Kingdom";
        london.latitude = 51.5;
        london.longitude = -0.12;
        search.results = Collections.singletonList(london);
        ApplicationModules.getInstance().saveAddressSearched(context, search);

        List<List<Address>> answers = new ArrayList<>();
        // Three local lookups: a prefix, a word inside the name, and an unrelated name. Answers
        // come through the callback on the main looper, so the test idles before reading them and
        // expects them in call order.
        ApplicationModules.getInstance().searchLocal(context, "lo", (query, found) -> answers.add(found));
        ApplicationModules.getInstance().searchLocal(context, "kingdom", (query, found) -> answers.add(found));
        ApplicationModules.getInstance().searchLocal(context, "paris", (query, found) -> answers.add(found));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("London, United Kingdom"), names(answers.get(0)));
        // A word match returns the saved coordinates, with longitude exactly -0.12.
        assertEquals(-0.12, answers.get(1).get(0).getGeometry().getLocation().getLng(), 0);
        assertTrue(answers.get(2).isEmpty());
    }

    @Test
    public void famousCitiesAreSeededFromTheAsset() {
        // Seeds the famous cities from the Famous_Cities asset. The asserts expect five cities,
        // with London first.
        AddressStore.saveFamousCities(context, WeatherUtils.readAsset(context, "Famous_Cities"));
        List<FamousCity> cities = ApplicationModules.getInstance().getFamousCities(context);
        assertEquals("London", cities.get(0).name);
        assertEquals(5, cities.size());
    }
}
