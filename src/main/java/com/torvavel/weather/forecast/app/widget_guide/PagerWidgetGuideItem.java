/*
 * Renders one guide page made of a description text and a step image. newInstance stores the step
 * in the argument bundle, onCreate reads it back, and onViewCreated pushes it into the views that
 * ButterKnife bound in onCreateView.
 */
package com.torvavel.weather.forecast.app.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.dailyforecast.weather.R;
import com.utility.DebugLog;

public class PagerWidgetGuideItem extends Fragment {

    @BindView(R.id.iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;
    @BindView(R.id.tv_step_description)
    TextView tvStepDescription;
    Unbinder unbinder;
    private WidgetGuideStep step;

    public static PagerWidgetGuideItem newInstance(WidgetGuideStep step) {
        Bundle args = new Bundle();
        // Storing the step as a parcelable argument lets the fragment framework rebuild the page
        // with the same step after recreation, which the state-saving pager adapter relies on.
        args.putParcelable("widgetGuide", step);
        PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Only read when arguments exist. Otherwise step stays null.
            step = getArguments().getParcelable("widgetGuide");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvStepDescription.setText(step.text);

        // The layout is inflated by now, so the bound image view exists to receive the load.
        loadImage(getContext(), step.imageRes, ivStepOfGuide);

    }

    /**
     * The same drawable id serves as both the image and the placeholder, so the view shows it at
     * once while Glide finishes, and dontAnimate skips the crossfade. Any exception from the
     * request is logged instead of crashing the page.
     */
    public void loadImage(Context context, int placeHolderRes, ImageView imageView) {
        try {
            Glide.with(context)
                    .load(placeHolderRes)
                    .dontAnimate()
                    .placeholder(placeHolderRes)
                    .priority(Priority.IMMEDIATE)
                    .into(imageView);
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views so the destroyed view hierarchy is not retained.
        unbinder.unbind();
    }

}
