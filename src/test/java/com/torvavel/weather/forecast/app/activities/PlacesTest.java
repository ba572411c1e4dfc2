/*
 * Robolectric tests for the My places list and the place search screen, run against the local
 * server from TestServer. The first test seeds saved places through Preference, then drives
 * MyLocationActivity rows by laying out its RecyclerView by hand. The second test types into
 * SearchLocationActivity and polls the main looper until the network results arrive. Saved places
 * persist between steps of a test, so each step sees what the one before stored.
 */
package com.torvavel.weather.forecast.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dailyforecast.weather.R;
import com.torvavel.weather.forecast.app.MainActivityTest;
import com.torvavel.weather.forecast.app.TestServer;
import com.torvavel.weather.forecast.app.database.Preference;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.Location.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    @Before
    public void startServer() throws Exception {
        TestServer.ensureRunning();
    }

    /**
     * Measures the list and lays it out in a 1000x2000 box so item views exist. RecyclerView
     * creates children only during layout, so without this getChildAt returns null.
     */
    private static RecyclerView laidOut(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_my_location);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void myPlacesAreChosenDeletedAndBackNeedsAPlace() {
        Preference.addDataBase(RuntimeEnvironment.getApplication(), MainActivityTest.place("Paris, France", 48.8566, 2.3522));
        Preference.addDataBase(RuntimeEnvironment.getApplication(), MainActivityTest.place("Rome, Italy", 41.9028, 12.4964));
        MyLocationActivity activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        // Rows follow insertion order, so child 1 is Rome. Choosing it puts Rome's formatted
        // address in the result intent.
        laidOut(activity).getChildAt(1).findViewById(R.id.ll_my_location).performClick();
        assertEquals("Rome, Italy", shadowOf(activity).getResultIntent().getStringExtra("KEY_FORMATTED_ADDRESS"));

        // A fresh activity reloads the two stored places. Deleting row 0 and confirming the dialog
        // must shrink both the stored list and the adapter to one.
        activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        laidOut(activity).getChildAt(0).findViewById(R.id.ivDelete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets work posted by the dialog click run before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Preference.getAddressList(activity).size());
        assertEquals(1, laidOut(activity).getAdapter().getItemCount());
        // The add row opens the search screen rather than changing the list.
        activity.findViewById(R.id.ll_add_location).performClick();
        assertEquals(SearchLocationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Switching current location on saves KEY_CURRENT_LOCATION. The last stored place is then
        // removed directly in storage and the switch is turned off again, before the remaining row
        // is deleted.
        activity.findViewById(R.id.tg_current_location).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", activity));
        Preference.removeDataBase(activity, 0);
        activity.findViewById(R.id.tg_current_location).performClick();
        laidOut(activity).getChildAt(0).findViewById(R.id.ivDelete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After these steps, back must not finish the activity and must show the txt_detele_back
        // toast.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.txt_detele_back), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Setting the text starts the lookup. The wait ends only when the adapter has rows and the
     * progress bar is hidden, so the list holds a finished answer rather than an earlier one.
     */
    private static ListView search(SearchLocationActivity activity, String text) throws Exception {
        EditText input = activity.findViewById(R.id.et_search_location);
        input.setText(text);
        ListView results = activity.findViewById(R.id.lv_search_location);
        TestServer.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0
                && activity.findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE);
        return results;
    }

    @Test
    public void aSearchedPlaceIsSavedOnceAndAnUnknownNameListsNothing() throws Exception {
        SearchLocationActivity activity = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        // Picking the first Tokyo result stores it as the first saved address and sets RESULT_OK.
        ListView results = search(activity, "Tokyo");
        results.getAdapter().getView(0, null, results).findViewById(R.id.ll_item_search).performClick();
        Address saved = Preference.getAddressList(activity).get(0);
        assertEquals("Tokyo, Japan", saved.getFormatted_address());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // "Tok" returns the same first place again. Picking it must leave storage at one entry and
        // the result canceled, so a duplicate is not stored.
        SearchLocationActivity again = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        ListView second = search(again, "Tok");
        second.getAdapter().getView(0, null, second).findViewById(R.id.ll_item_search).performClick();
        assertEquals(1, Preference.getAddressList(again).size());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());

        SearchLocationActivity unknown = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        ((EditText) unknown.findViewById(R.id.et_search_location)).setText("Atlantis");
        ListView none = unknown.findViewById(R.id.lv_search_location);
        // No rows ever arrive for an unknown name, so the test cannot wait on the row count. It
        // waits for the progress bar to show and then to hide, then expects an empty adapter. If
        // the bar never shows, the first wait uses the full ten seconds.
        TestServer.waitFor(() -> unknown.findViewById(R.id.progressBar).getVisibility() == android.view.View.VISIBLE);
        TestServer.waitFor(() -> unknown.findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE);
        assertEquals(0, none.getAdapter().getCount());
    }
}
