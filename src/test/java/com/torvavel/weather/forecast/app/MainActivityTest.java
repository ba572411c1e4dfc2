package com.torvavel.weather.forecast.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dailyforecast.weather.R;
import com.torvavel.weather.forecast.app.adapters.LocationPagerAdapter;
import com.torvavel.weather.forecast.app.custom.CustomViewPager;
import com.torvavel.weather.forecast.app.database.Preference;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.Location.Geometry;
import com.torvavel.weather.forecast.app.models.Location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    static View currentPage(MainActivity activity) {
        CustomViewPager pager = activity.findViewById(R.id.pager);
        return ((LocationPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
        Preference.addDataBase(RuntimeEnvironment.getApplication(), place("Paris, France", 48.8566, 2.3522));
    }

    @Test
    public void thePlacesPageShowsItsForecastFromTheServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TextView temperature = currentPage(activity).findViewById(R.id.tv_location_temperature);
        TestServer.waitFor(() -> temperature.getText().length() > 0);

        assertEquals("Paris, France", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        Integer.parseInt(temperature.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_splash).getVisibility());
    }
}
