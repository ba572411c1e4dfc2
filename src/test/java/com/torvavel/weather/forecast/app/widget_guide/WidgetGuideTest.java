/*
 * Drives the app-widget guide screen under Robolectric. It builds the activity and checks that the
 * pager holds four pages. It then clicks the next control three times, checking that the label
 * reads the next-step text before each click and that the pager lands on pages 1, 2 and 3. After
 * that it checks that the label has turned to the got-it text, that the step-3 description is on a
 * laid-out page, and that one more click finishes the activity.
 */
package com.torvavel.weather.forecast.app.widget_guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dailyforecast.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetGuideTest {
    @Test
    public void theGuidePagesThroughFourStepsAndClosesOnTheLast() {
        AppWidgetsGuideActivity guide = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.pager_widget_guide);
        TextView next = guide.findViewById(R.id.tv_next_guide);
        assertEquals(4, pager.getAdapter().getCount());
        // Checks that no PagerWidgetGuideItem is attached through the activity's fragment manager.
        for (androidx.fragment.app.Fragment page : guide.getSupportFragmentManager().getFragments()) {
            assertFalse(page instanceof PagerWidgetGuideItem);
        }
        for (int page = 1; page < 4; page++) {
            assertEquals(guide.getString(R.string.lbl_next), next.getText().toString());
            guide.findViewById(R.id.ll_next_page).performClick();
            // Idles the main looper so that anything the click posted runs before the pager's
            // position and the label are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(guide.getString(R.string.lbl_ok_got_it), next.getText().toString());
        boolean lastStepShown = false;
        // A ViewPager keeps only the pages near the current one as children, so every laid-out
        // child is searched for the step-3 text rather than one fixed index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView step = pager.getChildAt(i).findViewById(R.id.tv_step_description);
            lastStepShown |= step.getText().toString().equals(guide.getString(R.string.lbl_guide_app_widgets_step_3));
        }
        assertTrue(lastStepShown);
        guide.findViewById(R.id.ll_next_page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.isFinishing());
    }
}
