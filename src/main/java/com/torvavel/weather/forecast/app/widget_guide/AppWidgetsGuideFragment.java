/*
 * Shows a swipeable four-page tutorial for adding app widgets, with a dot indicator and a bottom
 * button that either advances a page or closes the guide. onViewCreated fills the shared steps
 * list, hands that same list to GuidePagerAdapter and wires the indicator to the pager. A
 * page-change listener keeps the button label in step with the selected page. Views are injected
 * by ButterKnife in onCreateView and released with unbind in onDestroyView.
 */
package com.torvavel.weather.forecast.app.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.torvavel.weather.forecast.app.weather.indicator.CirclePageIndicatorLockScreen;
import com.dailyforecast.weather.R;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideFragment extends Fragment {

    @BindView(R.id.pager_widget_guide)
    ViewPager pagerWidgetGuide;
    @BindView(R.id.circle_pager)
    CirclePageIndicatorLockScreen circlePager;
    @BindView(R.id.tv_next_guide)
    TextView tvNextGuide;
    @BindView(R.id.iv_next_guide)
    AppCompatImageView ivNextGuide;
    private Context context;
    private Unbinder unbinder;
    private GuidePagerAdapter pagerAdapter;
    /**
     * The adapter reads this same list instance, so its size drives both the page count and the
     * last-page checks below.
     */
    private List<WidgetGuideStep> steps = new ArrayList<>();

    public static AppWidgetsGuideFragment newInstance() {
        Bundle args = new Bundle();
        AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_widget_guide, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        circlePager.setStrokeColor(Color.BLUE);
        circlePager.setFillColor(Color.BLUE);

        // The list must be filled before the adapter is built, because getCount reads its size.
        loadSteps();
        pagerAdapter = new GuidePagerAdapter(getChildFragmentManager(), steps);

        pagerWidgetGuide.setAdapter(pagerAdapter);
        circlePager.setViewPager(pagerWidgetGuide);
        // The listener is added afterwards and only reacts to later selections, so the first
        // page's label is set here.
        updateNextButton(0);

        pagerWidgetGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateNextButton(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void loadSteps() {
        // Clearing first keeps the list at four entries if the view is rebuilt while this fragment
        // instance is kept.
        steps.clear();
        steps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_0), R.drawable.guide_step_0));
        steps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_1), R.drawable.guide_step_1));
        steps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_2), R.drawable.guide_step_2));
        steps.add(new WidgetGuideStep(getString(R.string.lbl_guide_app_widgets_step_3), R.drawable.guide_step_3));
    }

    private void updateNextButton(int currentPage) {
        // With four steps the last index is 3. Pages 0 to 2 show Next with an arrow, and page 3
        // shows the got-it label with a check.
        if (currentPage == steps.size() - 1) {
            tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
            ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
        } else {
            tvNextGuide.setText(getString(R.string.lbl_next));
            ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
        }
    }

    /**
     * Having a click listener makes the container consume taps, so they do not reach views behind
     * the guide.
     */
    @OnClick(R.id.rl_container)
    void fakeClick(){

    }

    @OnClick(R.id.ll_next_page)
    void onNextGuide() {
        // On the last page the button leaves the guide through the activity's back handling.
        // Otherwise it moves forward one page, for example from 1 to 2.
        if (pagerWidgetGuide.getCurrentItem() == steps.size() - 1) {
            getActivity().onBackPressed();
        } else {
            pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected view fields and click listeners. A second call throws.
        unbinder.unbind();
    }

}
