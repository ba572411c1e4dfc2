/*
 * Wires DailyNewsDIalogActivity's views and click handlers from an inflated view tree, and undoes
 * that wiring on unbind. The constructor looks up each required id in source and casts it into the
 * matching target field. For four ids it attaches a DebouncingOnClickListener that forwards to the
 * target's handler method. Those four views are kept so unbind can detach their listeners. unbind
 * is single-use: it clears target first, so a second call throws IllegalStateException, then nulls
 * every bound field.
 */
package com.torvavel.weather.forecast.app.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvavel.weather.forecast.app.weather.customview.TextViewIos;
import com.dailyforecast.weather.R;

public class DailyNewsDIalogActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind; the check in unbind relies on this to reject a repeated call.
     */
    private DailyNewsDIalogActivity target;
    /**
     * Kept only so unbind can remove this view's listener; the same holds for the three fields
     * below.
     */
    private View ivBackgroundClickView;
    private View tvLinkClickView;
    private View gotItView;
    private View moreDetailsView;

    /**
     * Each required lookup fails when its id is missing from source, so the layout must hold all
     * eighteen field ids plus btn_got_it and btn_more_details.
     */
    public DailyNewsDIalogActivity_ViewBinding(final DailyNewsDIalogActivity target, View source) {
        this.target = target;

        View view;
        // The description names the field and method so a failed lookup reports what was being
        // bound.
        view = Utils.findRequiredView(source, R.id.iv_background_weather_news, "field 'ivBackgroundWeatherNews' and method 'onClickContainer'");
        target.ivBackgroundWeatherNews = Utils.castView(view, R.id.iv_background_weather_news, "field 'ivBackgroundWeatherNews'", ImageView.class);
        ivBackgroundClickView = view;
        // Clicks pass through DebouncingOnClickListener, which can drop a click that follows
        // another almost at once, so two very fast taps may add only one to tapCount.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickContainer();
            }
        });
        target.tvAddressName = Utils.findRequiredViewAsType(source, R.id.tv_address_name, "field 'tvAddressName'", TextView.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
        target.tvHour = Utils.findRequiredViewAsType(source, R.id.tvHour, "field 'tvHour'", TextView.class);
        target.tvHourType = Utils.findRequiredViewAsType(source, R.id.tvHourType, "field 'tvHourType'", TextView.class);
        target.tvTemperature = Utils.findRequiredViewAsType(source, R.id.tvTemperature, "field 'tvTemperature'", TextViewIos.class);
        target.tvTypeTemperature = Utils.findRequiredViewAsType(source, R.id.tvTypeTemperature, "field 'tvTypeTemperature'", TextView.class);
        // The view with id ivPrecipType fills the ivSummary field; id and field names differ.
        target.ivSummary = Utils.findRequiredViewAsType(source, R.id.ivPrecipType, "field 'ivSummary'", ImageView.class);
        target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tvSummary, "field 'tvSummary'", TextView.class);
        target.tvWind = Utils.findRequiredViewAsType(source, R.id.tvWind, "field 'tvWind'", TextView.class);
        target.tvRainProbability = Utils.findRequiredViewAsType(source, R.id.tv_rain_probability, "field 'tvRainProbability'", TextView.class);
        target.tvMaxTemperature = Utils.findRequiredViewAsType(source, R.id.tvMaxTemperature, "field 'tvMaxTemperature'", TextView.class);
        target.tvMinTemperature = Utils.findRequiredViewAsType(source, R.id.tvMinTemperature, "field 'tvMinTemperature'", TextView.class);
        // This view is both a bound field and a click source, so it is looked up once, then cast
        // and given a listener.
        view = Utils.findRequiredView(source, R.id.tv_link_app_settings, "field 'tvLinkToAppSettings' and method 'onOpenAppSettings'");
        target.tvLinkToAppSettings = Utils.castView(view, R.id.tv_link_app_settings, "field 'tvLinkToAppSettings'", TextView.class);
        tvLinkClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOpenAppSettings();
            }
        });
        target.llAdsWeatherNews = Utils.findRequiredViewAsType(source, R.id.ll_ads_weather_news, "field 'llAdsWeatherNews'", LinearLayout.class);
        target.llTurnOffFeature = Utils.findRequiredViewAsType(source, R.id.ll_turn_off_feature, "field 'llTurnOffFeature'", LinearLayout.class);
        target.llContentNews = Utils.findRequiredViewAsType(source, R.id.ll_content_news, "field 'llContentNews'", LinearLayout.class);
        target.containerWeatherNews = Utils.findRequiredViewAsType(source, R.id.container_weather_news, "field 'containerWeatherNews'", CardView.class);
        // The two buttons bind only click methods; the activity has no fields for them.
        view = Utils.findRequiredView(source, R.id.btn_got_it, "method 'onGotIt'");
        gotItView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGotIt();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_more_details, "method 'onMoreDetails'");
        moreDetailsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMoreDetails();
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy keeps the target available for clearing after the field itself is nulled.
        final DailyNewsDIalogActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before any other work, so a repeated call fails at the check above instead of
        // clearing twice.
        this.target = null;

        // Nulling every bound field leaves the activity holding no references to the overlay's
        // views.
        target.ivBackgroundWeatherNews = null;
        target.tvAddressName = null;
        target.tvDate = null;
        target.tvHour = null;
        target.tvHourType = null;
        target.tvTemperature = null;
        target.tvTypeTemperature = null;
        target.ivSummary = null;
        target.tvSummary = null;
        target.tvWind = null;
        target.tvRainProbability = null;
        target.tvMaxTemperature = null;
        target.tvMinTemperature = null;
        target.tvLinkToAppSettings = null;
        target.llAdsWeatherNews = null;
        target.llTurnOffFeature = null;
        target.llContentNews = null;
        target.containerWeatherNews = null;

        // The anonymous listeners capture the target, so each is removed to drop that reference
        // from the views.
        ivBackgroundClickView.setOnClickListener(null);
        ivBackgroundClickView = null;
        tvLinkClickView.setOnClickListener(null);
        tvLinkClickView = null;
        gotItView.setOnClickListener(null);
        gotItView = null;
        moreDetailsView.setOnClickListener(null);
        moreDetailsView = null;
    }
}
