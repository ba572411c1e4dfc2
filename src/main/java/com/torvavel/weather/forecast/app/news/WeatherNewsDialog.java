/*
 * Builds the weather card that appears as a system overlay and handles its buttons. show inflates
 * the layout, binds the views through ButterKnife, builds the settings link and opens the Dialog.
 * fillContent then reads the saved entity for the first address and fills in the time,
 * temperatures, wind and rain. Afterwards show raises the turn-off counter and marks today as
 * shown. GetDataService calls show, then loadAds, and calls unbindViews from its dismiss listener.
 * The click handlers open MainActivity or close the card, and each close reaches the listener
 * given to show.
 */
package com.torvavel.weather.forecast.app.news;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.torvavel.weather.forecast.app.BaseApplication;
import com.torvavel.weather.forecast.app.MainActivity;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.weather.Currently;
import com.torvavel.weather.forecast.app.models.weather.DataDay;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.service.LockScreen;
import com.torvavel.weather.forecast.app.util.AdHelper;
import com.torvavel.weather.forecast.app.util.DateFormatHelper;
import com.torvavel.weather.forecast.app.util.IconUtils;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.weather.customview.TextViewIos;
import com.dailyforecast.weather.R;
import com.google.android.gms.ads.AdView;
import com.html.text.builder.HtmlTextBuilder;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class WeatherNewsDialog {
    @BindView(R.id.iv_background_weather_news)
    ImageView ivBackgroundWeatherNews;
    @BindView(R.id.tv_address_name)
    TextView tvAddressName;
    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.tvHour)
    TextView tvHour;
    @BindView(R.id.tvHourType)
    TextView tvHourType;
    @BindView(R.id.tvTemperature)
    TextViewIos tvTemperature;
    @BindView(R.id.tvTypeTemperature)
    TextView tvTypeTemperature;
    @BindView(R.id.ivPrecipType)
    ImageView ivSummary;
    @BindView(R.id.tvSummary)
    TextView tvSummary;
    @BindView(R.id.tvWind)
    TextView tvWind;
    @BindView(R.id.tv_rain_probability)
    TextView tvRainProbability;
    @BindView(R.id.tvMaxTemperature)
    TextView tvMaxTemperature;
    @BindView(R.id.tvMinTemperature)
    TextView tvMinTemperature;
    @BindView(R.id.tv_link_app_settings)
    TextView tvLinkToAppSettings;
    @BindView(R.id.ll_ads_weather_news)
    LinearLayout llAdsWeatherNews;
    @BindView(R.id.ll_turn_off_feature)
    LinearLayout llTurnOffFeature;
    @BindView(R.id.ll_content_news)
    LinearLayout llContentNews;
    @BindView(R.id.container_weather_news)
    CardView containerWeatherNews;
    private Dialog dialog;
    private Address address;
    private WeatherEntity weatherEntity;
    private Currently currently;
    private Context context;

    /**
     * Local time offset of the place in milliseconds, passed to DateFormatHelper. It starts from
     * the entity's offset field and is then replaced from a TimeZone.
     */
    private int timeOffsetMillis = 0;

    private Unbinder unbinder;

    /**
     * Sizes in dp, turned into pixels with UtilsLib.convertDPtoPixel: card width, content height
     * with and without the turn-off row, and the extra height for the ad.
     */
    final int cardWidthDp = 326;
    final int expandedHeightDp = 285;
    final int collapsedHeightDp = 255;
    final int compactHeightDp = 160;
    final int minHeightDp = 180;
    final int adHeightDp = 103;

    /**
     * Taps on the background. GetDataService creates a new dialog object for each card, so each
     * card counts from zero.
     */
    int closeTapCount = 0;

    public WeatherNewsDialog() {
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show(Context context, DialogInterface.OnDismissListener listener) {
        try {

            this.context = context;
            // Inflated with no parent; setContentView below attaches the view to the dialog
            // window.
            final View content = LayoutInflater.from(context).inflate(R.layout.view_weather_news, null);
            // Binding must happen before any field is used. The returned Unbinder is kept for
            // unbindViews.
            unbinder = ButterKnife.bind(this, content);
            // linkText holds markup that Html.fromHtml parses below. It carries the
            // description in white and the settings label in #42A8D0.
            HtmlTextBuilder linkText = new HtmlTextBuilder();
            linkText.font().color(Color.WHITE).text(context.getString(R.string.lbl_turn_off_feature_description)).close().text(" ");
            linkText.close().font().color(Color.parseColor("#42A8D0")).text(context.getString(R.string.lbl_app_settings)).close();
            // From API 24 the overload with a mode flag is used; FROM_HTML_MODE_LEGACY parses the
            // markup the same way as the older one-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvLinkToAppSettings.setText(Html.fromHtml(linkText.toString(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvLinkToAppSettings.setText(Html.fromHtml(linkText.toString()));
            }

            dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the rounded card show without a frame around
            // it.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Neither the back key nor a touch outside closes the card, so only the buttons and
            // the second background tap dismiss it.
            dialog.setCancelable(false);
            dialog.setContentView(content);
            // A Service context has no activity window, so the dialog needs an overlay window type,
            // TYPE_APPLICATION_OVERLAY from API 26. It requires the SYSTEM_ALERT_WINDOW permission.
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.setOnDismissListener(listener);
            final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Copies the window's current attributes first so the overlay type set above survives.
            // Only size and placement are overridden.
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);

            // The dialog shows before the views are filled, so a fill that fails can dismiss it.
            dialog.show();
            fillContent();

            // The counter is read here before incrementTurnOffCount raises it. A count of 9 shows
            // the row and becomes 10, so the next card hides it.
            if (WeatherNewsHelper.canShowTurnOffDescription(this.context)) {
                llTurnOffFeature.setVisibility(View.VISIBLE);
            } else {
                llTurnOffFeature.setVisibility(View.GONE);
            }


            WeatherNewsHelper.incrementTurnOffCount(this.context);
            // Writes today's date, which ScreenStateReceiver compares to allow one card per day.
            // It is written even when fillContent has closed the card for missing data, because
            // fillContent catches its own errors.
            WeatherNewsHelper.markShownToday(this.context);

        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }


    /**
     * Call at most once: the binding throws IllegalStateException on a second unbind.
     */
    public void unbindViews() {
        if (unbinder != null)
            unbinder.unbind();
    }


    /**
     * Must follow show, since it uses the saved context and the bound ad container. A null adView
     * leaves the card unchanged.
     */
    public void loadAds(AdView adView) {
        if(adView!=null) {
            AdHelper.attachAdView(context, llAdsWeatherNews, adView);
            adjustAdHeight(adHeightDp);
        }


    }

    /**
     * Background height is content height plus ad height. With the turn-off row visible that is
     * 285 + 103 = 388 dp, otherwise 255 + 103 = 358 dp. It reads the row's visibility, so show
     * must have set it first.
     */
    public void adjustAdHeight(int adHeightDp) {
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivBackgroundWeatherNews.getLayoutParams();
        int dp = llTurnOffFeature.getVisibility() == View.VISIBLE ? expandedHeightDp : collapsedHeightDp;
        layoutParams.height = UtilsLib.convertDPtoPixel(context, dp + adHeightDp);

        ivBackgroundWeatherNews.setLayoutParams(layoutParams);
    }

    /**
     * Sets the content to 285 or 255 dp and the card width to 326 dp. The casts require both views
     * to sit in a RelativeLayout. A mismatch throws outside fillContent's try, into show's catch.
     */
    private void updateLayoutSizes() {
        int dp = WeatherNewsHelper.canShowTurnOffDescription(context) ? expandedHeightDp : collapsedHeightDp;
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llContentNews.getLayoutParams();
        layoutParams.height = UtilsLib.convertDPtoPixel(context, dp);
        llContentNews.setLayoutParams(layoutParams);


        final RelativeLayout.LayoutParams layoutParamsRoot = (RelativeLayout.LayoutParams) containerWeatherNews.getLayoutParams();
        layoutParamsRoot.width = UtilsLib.convertDPtoPixel(context, cardWidthDp);
        containerWeatherNews.setLayoutParams(layoutParamsRoot);
    }


    public void fillContent() {
        // The card stays hidden until data is found, so a failed load never shows an empty card.
        containerWeatherNews.setVisibility(View.GONE);
        updateLayoutSizes();
        List<Address> addressList = ApplicationModules.getAddressList(context);
        if (addressList == null || addressList.isEmpty()) {
            dismissDialog();
            return;
        }
        try {
            this.address = addressList.get(0);
            String key = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
            weatherEntity = ApplicationModules.getInstance().getWeatherData(context, key);
            // A missing saved entry or missing daily data throws here and lands in the catch
            // below, which closes the card.
            currently = weatherEntity.getCurrently();
            DataDay dailyData = weatherEntity.getDaily().getData().get(0);
            containerWeatherNews.setVisibility(View.VISIBLE);
            try {
                // The offset is in hours as text, e.g. "5.5" gives 5.5 × 3,600,000 = 19,800,000
                // ms. Text that does not parse keeps the previous value, which is 0 the first
                // time.
                timeOffsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
            }
            // The time zone of the device or of the location replaces the offset from the weather data
            if (address.isCurrentAddress) {
                // For the device's own place the device zone is used: raw offset plus DST savings
                // while daylight time applies, e.g. 3,600,000 + 3,600,000 = 7,200,000 ms in
                // summer.
                int offset = TimeZone.getDefault().getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    offset += TimeZone.getDefault().getDSTSavings();
                }
                if (timeOffsetMillis != offset) {
                    timeOffsetMillis = offset;
                }

            } else {
                // TimeZone.getTimeZone returns GMT for an unknown id, so an unrecognised zone
                // gives an offset of 0.
                TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                int offset = timeZone.getRawOffset();
                if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                    offset += timeZone.getDSTSavings();
                }
                if (timeOffsetMillis != offset) {
                    timeOffsetMillis = offset;
                }
            }


            int summaryIcon = WeatherUtils.getWeatherIconRes(currently.getIcon());
            // A summary containing "Humid" swaps the weather icon for the humidity drawable.
            summaryIcon = currently.getSummary().contains("Humid") ? R.drawable.humidity : summaryIcon;


            ivBackgroundWeatherNews.setImageResource(IconUtils.getBackgroundResource(currently.getIcon()));

            ivSummary.setImageResource(summaryIcon);
            tvDate.setText(DateFormatHelper.formatDayAndDate(context, timeOffsetMillis));
            tvHour.setText(DateFormatHelper.formatNowWithPattern(timeOffsetMillis, "HH:mm"));
            // The 24-hour time is set first with a blank marker. The 12-hour setting then
            // overwrites both, e.g. 14:05 becomes "02:05" plus the marker from pattern "a".
            tvHourType.setText("");

            if (WeatherUtils.is12HourFormat(context)) {
                tvHour.setText(DateFormatHelper.formatNowWithPattern(timeOffsetMillis, "hh:mm"));
                tvHourType.setText(DateFormatHelper.formatNowWithPattern(timeOffsetMillis, "a"));
            }

            tvSummary.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
            tvAddressName.setText(address.getFormatted_address());

            // Stored temperatures are treated as Fahrenheit and converted for Celsius, e.g. 71.6
            // becomes round((71.6 − 32) × 5 / 9) = 22. Only the current temperature passes through
            // formatTemperature.
            if (WeatherUtils.isFahrenheit(context)) {
                tvTemperature.setText(Math.round(currently.getTemperature()) + "");
                tvMinTemperature.setText(Math.round(dailyData.getTemperatureMin()) + "");
                tvMaxTemperature.setText(Math.round(dailyData.getTemperatureMax()) + "");
                tvTypeTemperature.setText("F");
            } else {
                tvTemperature.setText(WeatherUtils.formatTemperature(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
                tvMinTemperature.setText(Math.round(WeatherUtils.fahrenheitToCelsius(dailyData.getTemperatureMin())) + "");
                tvMaxTemperature.setText(Math.round(WeatherUtils.fahrenheitToCelsius(dailyData.getTemperatureMax())) + "");
                tvTypeTemperature.setText("C");
            }


            String windSpeed = WeatherUtils.formatWindSpeed(context, currently.getWindSpeed());
            String direction = WeatherUtils.getWindDirection(currently.getWindBearing(), context);

            tvWind.setText(windSpeed + ", " + direction);

            StringBuilder stringBuilder = new StringBuilder();

            // Builds text such as "(Rain) 25%" from probability "0.25". Without a precipitation
            // type the leading space is trimmed, giving "25%". A null probability counts as "0"
            // and unparsable text as 0.
            if (!WeatherUtils.isEmptyPrecipType(context, currently.getPrecipType())) {
                stringBuilder.append("(");
                stringBuilder.append(WeatherUtils.getPrecipTypeText(context, currently.getPrecipType()));
                stringBuilder.append(")");
            }
            try {
                stringBuilder.append(" ");
                stringBuilder.append((int) (100 * Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability())));
            } catch (NumberFormatException e) {
                stringBuilder.append(" 0");
            }

            stringBuilder.append("%");

            tvRainProbability.setText(stringBuilder.toString().trim());


        } catch (Exception e) {
            // Any missing field closes the card; the dismiss reaches GetDataService, which stops.
            dismissDialog();
            e.printStackTrace();
        }
    }

    private void stopLockScreen() {
        // The LockScreen service is stopped only when WeatherUtils reports it running.
        if(WeatherUtils.isServiceRunning(context, LockScreen.class)) {
            try {
                context.stopService(new Intent(context, LockScreen.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Nulling the dialog makes isShowing false afterwards and turns repeated calls into
            // no-ops.
            dialog = null;
        }
    }

    private void openMainScreen() {
        stopLockScreen();
        // Starts MainActivity only when the app is not in front. NEW_TASK is needed to start an
        // activity from a non-activity context, and CLEAR_TOP brings back an existing MainActivity
        // instead of stacking another.
        if (!BaseApplication.isActive()) {
            final Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }
    }

    // The app is opened only on the second tap on the background
    @OnClick(R.id.iv_background_weather_news)
    void onClickContainer() {
        closeTapCount++;

        // The first tap is only counted; the second and later taps open the app and close the
        // card.
        if (closeTapCount >= 2) {
            openMainScreen();
            dismissDialog();
        }

    }

    @OnClick(R.id.tv_link_app_settings)
    void onOpenAppSettings() {
        stopLockScreen();
        dismissDialog();
        // The card closes before the launch. MainActivity receives the OPEN_APP_SETTINGS extra;
        // the app is not launched if it is already in front.
        if (!BaseApplication.isActive()) {
            final Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("OPEN_APP_SETTINGS", "OPEN_APP_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @OnClick(R.id.btn_got_it)
    void onGotIt() {
        dismissDialog();
    }


    @OnClick(R.id.btn_more_details)
    void onMoreDetails() {

        // The main screen is opened before dismissing, since dismissing runs the listener that
        // unbinds the views.
        openMainScreen();
        dismissDialog();
    }
}
