/*
 * Sets the guide layout and places the guide fragment in its container.
 */
package com.torvavel.weather.forecast.app.widget_guide;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dailyforecast.weather.R;

/** Shows the widget guide. */
public class AppWidgetsGuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_guide);
        // Only on a fresh start: after recreation the fragment manager restores the guide fragment
        // itself, so no new one is put over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.widget_guide_container, AppWidgetsGuideFragment.newInstance()).commit();
        }
    }
}
