/*
 * Shows a weather card for the first saved address as a system overlay window above a full-screen
 * backdrop view. onCreate exits at once if BaseApplication reports the app active; otherwise it
 * sets a plain backdrop as content, inflates the card and binds it with ButterKnife. The card is
 * added through WindowManager only when overlay permission holds. loadWeatherData reads stored
 * weather through ApplicationModules, derives the local clock offset and fills the fields; any
 * failure finishes the activity. Every exit path goes through finish(), which detaches the
 * overlay, because the card lives outside the activity's own view hierarchy.
 */
package com.torvavel.weather.forecast.app.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.html.text.builder.HtmlTextBuilder;
import com.torvavel.weather.forecast.app.BaseApplication;
import com.torvavel.weather.forecast.app.MainActivity;
import com.torvavel.weather.forecast.app.util.DateFormatHelper;
import com.torvavel.weather.forecast.app.util.IconUtils;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.weather.Currently;
import com.torvavel.weather.forecast.app.models.weather.DataDay;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.service.LockScreen;
import com.torvavel.weather.forecast.app.weather.customview.TextViewIos;
import com.dailyforecast.weather.R;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class DailyNewsDIalogActivity extends Activity {
    private Unbinder unbinder;

    /**
     * Card width in dp; updateLayoutSize converts it to pixels for containerWeatherNews.
     */
    final int cardWidthDp = 326;
    /**
     * Content height used while the turn-off description is shown, 30 dp taller than
     * contentHeightDp.
     */
    final int contentHeightWithAdDp = 285;
    final int contentHeightDp = 255;
    final int compactSizeDp = 160;
    final int mediumSizeDp = 180;
    final int smallSizeDp = 103;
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
    @BindView(R.id.iv_background_weather_news)
    ImageView ivBackgroundWeatherNews;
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

    /**
     * Counts taps on the background image and is never reset, so the second tap in this activity's
     * life opens the main screen.
     */
    int tapCount = 0;
    /**
     * Hosts weatherView outside the activity window; adding and removing the card both go through
     * it.
     */
    WindowManager windowManager;
    /**
     * Full-screen backdrop set as the content view; any touch on it finishes the activity.
     */
    View rootView;
    /**
     * The inflated card attached through windowManager, with the ButterKnife fields bound into it.
     */
    View weatherView;

    // Data
    private int timeOffsetMillis = 0;
    /**
     * First entry of the stored address list, set by loadWeatherData.
     */
    private Address address;
    private Currently currentWeather;
    /**
     * Weather for address, looked up by its "lat,lng" key; supplies current conditions, daily
     * data, offset and time zone id.
     */
    private WeatherEntity weatherEntity;
    private Context context;
    private int pendingCount = 0;

    private static ArrayList<Activity> openActivities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CheckAct", "onCreate " + BaseApplication.isActive());

        // When the app is active no card is shown; returning before any view is built leaves
        // finish() to meet null fields, which its try blocks catch and log.
        if (BaseApplication.isActive()) {
            this.finish();
            return;
        }

        // The backdrop fills the activity window, while the card is added separately as an overlay
        // window.
        rootView = new View(this);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundColor(getResources().getColor(R.color.news_dialog));
        // FLAG_NOT_TOUCH_MODAL on the overlay lets touches outside the card reach this backdrop,
        // so tapping around the card dismisses it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });
        setContentView(rootView);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        context = this;
        // Inflated with a null parent because it is attached to WindowManager, not to this
        // activity's view tree.
        weatherView = inflater.inflate(R.layout.view_weather_news, null);
        // Binding must precede loadWeatherData and the text setup below, which all use the bound
        // fields.
        unbinder = ButterKnife.bind(this, weatherView);

        // TYPE_APPLICATION_OVERLAY is the overlay window type from Android O on; older releases
        // use TYPE_PHONE.
        final int layoutParam = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        // WRAP_CONTENT sizes the window to the card; the flags show it over the lock screen, keep
        // it unfocusable, pass outside touches to windows behind and report them as outside
        // events.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutParam,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Before M, overlay permission is granted at install, so it is taken as present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canDrawOverlays = Settings.canDrawOverlays(this);
        } else {
            canDrawOverlays = true;
        }
        // Without permission the card is never attached, yet loadWeatherData below still fills its
        // views.
        if (canDrawOverlays) {
            windowManager.addView(weatherView, params);
        }

        // May call finish() itself; the statements after it still run on the bound views.
        loadWeatherData();

        // Builds HTML text: the description in white, a space, then the settings label in a second
        // color so it stands out as the tappable part.
        HtmlTextBuilder builder = new HtmlTextBuilder();
        builder.font()
                .color(Color.WHITE)
                .text(context.getString(R.string.lbl_turn_off_feature_description))
                .close()
                .text(" ");

        builder.close()
                .font()
                .color(Color.parseColor("#42A8D0"))
                .text(context.getString(R.string.lbl_app_settings))
                .close();
        // The two-argument Html.fromHtml needs API N; older releases use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvLinkToAppSettings.setText(Html.fromHtml(builder.toString(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvLinkToAppSettings.setText(Html.fromHtml(builder.toString()));
        }

        // Uses the same check as updateLayoutSize's height choice, and both run before the count
        // is raised below, so row visibility and card height agree.
        if (WeatherNewsHelper.canShowTurnOffDescription(context)) {
            llTurnOffFeature.setVisibility(View.VISIBLE);
        } else {
            llTurnOffFeature.setVisibility(View.GONE);
        }
        // Counted after both checks, so this showing is judged by the count before it; the day is
        // then marked as shown.
        WeatherNewsHelper.incrementTurnOffCount(context);
        WeatherNewsHelper.markShownToday(context);
    }


    /**
     * Set in onCreate from the platform overlay permission check; decides whether the card is
     * attached.
     */
    boolean canDrawOverlays;

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unbinder is null only when onCreate returned before binding.
        if (unbinder != null) {
            unbinder.unbind();
        }

        // Removal is also attempted in finish(); here it covers destruction without finish, and
        // any failure is logged rather than rethrown.
        try {
            windowManager.removeView(weatherView);
            windowManager.removeViewImmediate(weatherView);
            weatherView = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * One tap only counts; from the second tap on, the main screen opens.
     */
    @OnClick(R.id.iv_background_weather_news)
    void onClickContainer() {
        tapCount++;
        if (tapCount >= 2) {
            returnToMainActivity();
        }
    }

    /**
     * Closes the dialog without opening the app.
     */
    @OnClick(R.id.btn_got_it)
    void onGotIt() {
        finish();
    }

    @OnClick(R.id.btn_more_details)
    void onMoreDetails() {
        returnToMainActivity();
    }

    /**
     * Stops the LockScreen service, opens MainActivity with an extra asking it to show settings,
     * then closes; NEW_TASK with CLEAR_TOP reuses an existing MainActivity and clears activities
     * above it.
     */
    @OnClick(R.id.tv_link_app_settings)
    void onOpenAppSettings() {
        stopLockScreen();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("OPEN_APP_SETTINGS", "OPEN_APP_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        finish();
    }

    /**
     * Sets content height to 255 dp, or 285 dp when the turn-off description shows, and card width
     * to 326 dp, each converted to pixels; both parents must be RelativeLayouts or the casts
     * throw.
     */
    private void updateLayoutSize() {
        int anchorHeightDp = contentHeightDp;
        if (WeatherNewsHelper.canShowTurnOffDescription(context)) {
            anchorHeightDp = contentHeightWithAdDp;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llContentNews.getLayoutParams();
        params.height = UtilsLib.convertDPtoPixel(context, anchorHeightDp);
        llContentNews.setLayoutParams(params);

        RelativeLayout.LayoutParams cardViewParams = (RelativeLayout.LayoutParams)
                containerWeatherNews.getLayoutParams();
        cardViewParams.width = UtilsLib.convertDPtoPixel(context, cardWidthDp);
        containerWeatherNews.setLayoutParams(cardViewParams);

    }

    /**
     * Precondition: views are bound. Reads only the first address; an empty or null list closes
     * the dialog without touching the weather fields.
     */
    public void loadWeatherData() {
        // Hidden until data is read, so a load that fails early never shows a half-filled card.
        containerWeatherNews.setVisibility(View.GONE);
        updateLayoutSize();

        List<Address> addressList = ApplicationModules.getAddressList(context);
        if (addressList == null || addressList.isEmpty()) {
            this.finish();
        } else {
            try {
                address = addressList.get(0);
                // Weather is stored under "lat,lng", e.g. lat 51.5 and lng -0.12 give the key
                // "51.5,-0.12"; a missing geometry throws into the outer catch.
                String addressKey = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
                weatherEntity = ApplicationModules.getInstance().getWeatherData(context, addressKey);
                currentWeather = weatherEntity.getCurrently();
                // Index 0 of the daily data supplies the min and max shown; an empty list throws
                // into the outer catch.
                DataDay dataDay = weatherEntity.getDaily().getData().get(0);

                containerWeatherNews.setVisibility(View.VISIBLE);
                try {
                    // Offset text is in hours, e.g. "-5.5" gives -5.5*60*60*1000 = -19800000 ms;
                    // on a parse failure the earlier value, 0 on first load, is kept.
                    timeOffsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                } catch (NumberFormatException ex) {
                    // keep the previous offset
                }

                // Both branches below end with timeOffsetMillis equal to the zone's current
                // offset, e.g. raw +1 h with daylight time active gives 3600000 + 3600000 =
                // 7200000 ms.
                if (address.isCurrentAddress) {
                    // For the device's own location, the device time zone decides.
                    int zoneOffset = TimeZone.getDefault().getRawOffset();
                    if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                        zoneOffset += TimeZone.getDefault().getDSTSavings();
                    }

                    if (timeOffsetMillis != zoneOffset) {
                        timeOffsetMillis = zoneOffset;
                    }
                } else {
                    // Other places use the zone id stored with the weather; TimeZone.getTimeZone
                    // returns GMT for an unknown id.
                    TimeZone zone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                    int zoneOffset = zone.getRawOffset();
                    if (zone.inDaylightTime(Calendar.getInstance().getTime())) {
                        zoneOffset += zone.getDSTSavings();
                    }
                    if (timeOffsetMillis != zoneOffset) {
                        timeOffsetMillis = zoneOffset;
                    }
                }

                // A summary containing "Humid" (case-sensitive) gets the humidity icon instead of
                // the icon for the weather code.
                int iconRes = WeatherUtils.getWeatherIconRes(currentWeather.getIcon());
                if (currentWeather.getSummary().contains("Humid")) iconRes = R.drawable.humidity;

                ivBackgroundWeatherNews.setImageResource(IconUtils.getBackgroundResource(currentWeather.getIcon()));
                ivSummary.setImageResource(iconRes);

                // Date and clock are formatted with the derived offset, so they show the place's
                // local time.
                tvDate.setText(DateFormatHelper.formatDayAndDate(context, timeOffsetMillis));
                tvHour.setText(DateFormatHelper.formatNowWithPattern(timeOffsetMillis, "HH:mm"));
                // Cleared for 24-hour display and filled with the am/pm marker only in 12-hour
                // mode.
                tvHourType.setText("");

                // 12-hour mode overwrites the 24-hour text, e.g. 14:05 becomes 02:05 with the pm
                // marker beside it.
                if (WeatherUtils.is12HourFormat(context)) {
                    tvHour.setText(DateFormatHelper.formatNowWithPattern(timeOffsetMillis, "hh:mm"));
                    tvHourType.setText(DateFormatHelper.formatNowWithPattern(timeOffsetMillis, "a"));
                }
                tvSummary.setText(WeatherUtils.translateSummary(currentWeather.getSummary(), context));
                tvAddressName.setText(address.getFormatted_address());

                // Stored temperatures are shown as-is for Fahrenheit, otherwise converted first;
                // Math.round rounds half up, e.g. 67.5 shows 68 and -0.5 shows 0.
                if (WeatherUtils.isFahrenheit(context)) {
                    tvTemperature.setText("" + Math.round(currentWeather.getTemperature()));
                    tvMinTemperature.setText("" + Math.round(dataDay.getTemperatureMin()));
                    tvMaxTemperature.setText("" + Math.round(dataDay.getTemperatureMax()));
                    tvTypeTemperature.setText("F");

                } else {
                    // Only the current temperature goes through formatTemperature; min and max are
                    // plain rounded numbers.
                    tvTemperature.setText(WeatherUtils.formatTemperature(Math.round(WeatherUtils.fahrenheitToCelsius(currentWeather.getTemperature()))));
                    tvMinTemperature.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin())));
                    tvMaxTemperature.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax())));
                    tvTypeTemperature.setText("C");
                }

                // Wind reads as "speed, direction", both formatted by WeatherUtils for this
                // context.
                String windSpeed = WeatherUtils.formatWindSpeed(context, currentWeather.getWindSpeed());
                String windDirection = WeatherUtils.getWindDirection(currentWeather.getWindBearing(), context);
                tvWind.setText(windSpeed + ", " + windDirection);

                // Builds e.g. "(<type text>) 40%" from probability "0.4", since 0.4*100 = 40; with
                // no precip type the leading space is trimmed, giving "40%".
                StringBuilder rainProbability = new StringBuilder();
                if (!WeatherUtils.isEmptyPrecipType(context, currentWeather.getPrecipType())) {
                    rainProbability.append("(").append(WeatherUtils.getPrecipTypeText(
                            context, currentWeather.getPrecipType())).append(")");
                }
                try {
                    rainProbability.append(" ")
                            .append((int) (Float.parseFloat(currentWeather.getPrecipProbability() == null ? "0" :
                                    currentWeather.getPrecipProbability()) * 100));
                } catch (NumberFormatException ex) {
                    rainProbability.append(" ").append("0");
                }
                rainProbability.append("%");
                tvRainProbability.setText(rainProbability.toString().trim());
            } catch (Exception ex) {
                this.finish();
                ex.printStackTrace();
            }
        }
    }

    /**
     * The card is attached to WindowManager rather than to this activity, so it is detached here
     * on every exit path before the activity finishes.
     */
    @Override
    public void finish() {
        try {
            // Removal failures, including a card that was never attached, are logged and do not
            // stop the finish.
            windowManager.removeView(weatherView);
            windowManager.removeViewImmediate(weatherView);
            weatherView = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // The backdrop turns transparent before the activity closes; a null rootView from an
            // early return is caught.
            rootView.setBackgroundColor(getResources().getColor(R.color.transparent));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.finish();
        Log.d("CheckAct", "finish");
    }

    /**
     * Stops the LockScreen service before leaving for the main screen; errors are logged so
     * navigation still proceeds.
     */
    private void stopLockScreen() {
        try {
            Intent intent = new Intent(context, LockScreen.class);
            context.stopService(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared by the double tap and the details button: stops the lock screen service, brings
     * MainActivity forward with CLEAR_TOP, then closes this dialog and its overlay.
     */
    private void returnToMainActivity() {
        stopLockScreen();
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        finish();
    }
}
