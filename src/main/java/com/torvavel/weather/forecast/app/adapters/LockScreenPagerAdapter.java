/*
 * Drives a two-page lock screen weather pager run from a Service: page 0 is a banner with a live
 * clock, current conditions, an hourly strip and an unlock bar, and page 1 shows today's readings
 * with hourly and daily lists. The constructor stores the forecast and callbacks, joins three
 * AdsHolder observers, registers a minute-tick receiver and turns the forecast's hour offset into
 * milliseconds. instantiateItem inflates one layout per position and fills it from the shared
 * weather field. Because every page reports POSITION_NONE, refresh rebuilds both pages. The owner
 * must call unregisterTimeReceiver to drop the receiver.
 */
package com.torvavel.weather.forecast.app.adapters;

import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torvavel.weather.forecast.app.util.DateFormatHelper;
import com.torvavel.weather.forecast.app.util.NotificationPermissionChecker;
import com.torvavel.weather.forecast.app.util.NotificationScheduler;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.Precipitation;
import com.torvavel.weather.forecast.app.models.weather.Currently;
import com.torvavel.weather.forecast.app.models.weather.DataDay;
import com.torvavel.weather.forecast.app.models.weather.DataHour;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.service.ServiceLockScreen;
import com.torvavel.weather.forecast.app.weather.AdsHolder;
import com.torvavel.weather.forecast.app.weather.listeners.DayClickListener;
import com.torvavel.weather.forecast.app.weather.listeners.HourClickListener;
import com.torvavel.weather.forecast.app.weather.customview.UnlockBar;
import com.torvavel.weather.forecast.app.weather.indicator.PageIndicatorListener;
import com.torvavel.weather.forecast.app.weather.observer.cache.CacheObserver;
import com.torvavel.weather.forecast.app.weather.observer.notify.NotifyObserver;
import com.torvavel.weather.forecast.app.weather.observer.refresh.RefreshObserver;
import com.dailyforecast.weather.R;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Pager adapter for the lock screen that also receives hour touches from HourlyAdapter and cache,
 * refresh and notify events from AdsHolder.
 */
public class LockScreenPagerAdapter extends PagerAdapter implements HourClickListener, CacheObserver, RefreshObserver, NotifyObserver {
    /**
     * The Service passed to the constructor; all inflation, preferences, broadcasts and dialogs go
     * through it, so nothing here needs an Activity.
     */
    private Context context;
    /**
     * Forecast shared by both pages; may be null, in which case the home page stays unbound and
     * the banner gets only its controls.
     */
    private WeatherEntity weather;
    /**
     * Location offset in milliseconds, passed to DateFormatHelper and HourlyAdapter; stays 0 when
     * the offset cannot be parsed.
     */
    private int timeOffset = 0;
    private DayClickListener clickListener;
    private PreferenceHelper preferences = new PreferenceHelper();
    private PageListener pageListener;
    private PageIndicatorListener indicator;
    private String title;
    private NotificationPermissionChecker permissionChecker;
    private ViewPager viewPager;

    /**
     * Clock views of the current banner page, set each time the banner is bound and written by
     * updateTime on every minute tick.
     */
    private TextView timeText;
    private TextView amPmText;
    /**
     * Minute-tick receiver; its only job is to repaint the banner clock.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    /**
     * Registration order matters to no call here, but the receiver and the three observer
     * registrations happen only in this constructor, so later rebuilds never add them again.
     */
    public LockScreenPagerAdapter(Service service, WeatherEntity weatherEntity, String title, DayClickListener dayClickListener, PageListener pageListener, PageIndicatorListener indicator, NotificationPermissionChecker permissionChecker, ViewPager viewPager) {
        context = service;
        weather = weatherEntity;
        clickListener = dayClickListener;
        this.pageListener = pageListener;
        this.indicator = indicator;
        this.title = title;
        AdsHolder.WeatherCache.addListener(this);
        AdsHolder.WeatherRefresher.addListener(this);
        AdsHolder.WeatherNotifier.addListener(this);
        this.permissionChecker = permissionChecker;
        this.viewPager = viewPager;

        // ACTION_TIME_TICK fires once a minute and can only be received by a receiver registered
        // in code, which is why it is registered here and released in unregisterTimeReceiver.
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        if (weatherEntity != null) {
            try {
                // Offset is given in hours, converted to milliseconds
                timeOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0f * 60.0f * 1000.0f);
            } catch (NumberFormatException e) {
            }
        }
    }

    /** Shows the weather anew: both pages are built again with it. */
    public void refresh(WeatherEntity weatherEntity, String title) {
        this.weather = weatherEntity;
        this.title = title;
        if (weatherEntity != null) {
            try {
                // Same hour-to-millisecond conversion as the constructor; on a parse failure the
                // previous offset is kept rather than reset to 0.
                timeOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0f * 60.0f * 1000.0f);
            } catch (NumberFormatException e) {
            }
        }
        // Combined with getItemPosition returning POSITION_NONE, this makes the ViewPager destroy
        // and re-instantiate both pages, so they are rebound from the new weather and title.
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager that every existing page is stale, which is what lets
        // notifyDataSetChanged rebuild the pages instead of keeping the old views.
        return POSITION_NONE;
    }

    /**
     * Must be called by the owner before the Service goes away; a second call makes
     * unregisterReceiver throw IllegalArgumentException, which is caught and printed.
     */
    public void unregisterTimeReceiver() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHourTouch(View v, int position) {
        // Stops the ViewPager from taking a horizontal drag that starts on an hour item, so the
        // hourly list scrolls instead of the page changing.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // Only positions 0 and 1 exist because getCount returns 2; any other position would return
        // this empty, unattached View.
        View view = new View(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                view = layoutInflater.inflate(R.layout.fragment_lock_screen_banner, null);
                assert view != null;
                // Index 0 keeps the banner first among the pager's children.
                viewGroup.addView(view, 0);
                bindBannerViews(view, new PageViews());
                break;
            case 1:
                view = layoutInflater.inflate(R.layout.fragment_lock_screen_home, null);
                assert view != null;
                // Inserting at index 1 requires the container to already hold at least one child;
                // ViewGroup.addView throws if the index exceeds the child count.
                viewGroup.addView(view, 1);
                bindHomeViews(view, new PageViews());
                break;
        }
        return view;
    }

    /**
     * Fills the detail page. Temperatures arrive in Fahrenheit and are converted only when the
     * Fahrenheit preference is off. All today values come from the first daily entry, so the daily
     * list must not be empty.
     */
    private void bindHomeViews(View view, PageViews views) {
        if (weather != null) {
            final int iconResource;

            int weatherIcon = WeatherUtils.getWeatherIconRes(weather.getCurrently().getIcon());
            // The check is case-sensitive: a summary containing "Humid" swaps the condition icon
            // for the humidity drawable on both image views below.
            boolean isHumid = weather.getCurrently().getSummary().contains("Humid");
            if (isHumid) {
                iconResource = R.drawable.humidity;
            } else {
                iconResource = weatherIcon;
            }
            // Both preferences are stored as strings; any value other than "true" (ignoring case),
            // including null, parses to false, which selects Celsius and the 24-hour clock.
            boolean isEnableFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12HourFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            views.topAdLayout = view.findViewById(R.id.ll_native_adview_lock_top);
            views.bottomAdLayout = view.findViewById(R.id.ll_native_adview_lock_botton);
            views.detailTemperature = view.findViewById(R.id.tv_temperature_lock_details);
            views.detailTemperatureType = view.findViewById(R.id.tv_type_temperature_details);
            views.detailMaxTemperature = view.findViewById(R.id.tv_temperature_max_lock_details);
            views.detailMinTemperature = view.findViewById(R.id.tv_temperature_min_lock_details);
            views.detailWind = view.findViewById(R.id.tv_wind_details);
            views.detailWindSpeed = view.findViewById(R.id.tv_wind_speed_details);
            views.detailSummary = view.findViewById(R.id.tv_summary_details);
            views.precipTypeImage = view.findViewById(R.id.iv_precip_type_lock_details);
            views.dailyRecycler = view.findViewById(R.id.rv_day_lock_details);
            views.detailHourlyRecycler = view.findViewById(R.id.rv_hour_lock_details);
            views.nameText = view.findViewById(R.id.tv_name_lock);

            views.humidityText = view.findViewById(R.id.tvHumidity);
            views.precipitationText = view.findViewById(R.id.tvPrecipitation);
            views.apparentTemperatureText = view.findViewById(R.id.tvWillHome);
            views.sunriseText = view.findViewById(R.id.tvSunrise);
            views.dewPointText = view.findViewById(R.id.tvDewPoint);
            views.cloudCoverText = view.findViewById(R.id.tvCloudCover);
            views.pressureText = view.findViewById(R.id.tvPressure);
            views.sunsetText = view.findViewById(R.id.tvSunset);
            views.chanceOfRainText = view.findViewById(R.id.tv_chance_of_rain);
            views.uvIndexText = view.findViewById(R.id.tv_uv_index);
            views.moonPhaseText = view.findViewById(R.id.tv_moon_phases);
            views.moonPhaseImage = view.findViewById(R.id.iv_moon_phases);
            views.weatherImage = view.findViewById(R.id.ivWeatherHome);
            views.shareImage = view.findViewById(R.id.iv_share_details_lock);
            views.rateImage = view.findViewById(R.id.iv_rate_details_lock);

            Currently currently = weather.getCurrently();
            ArrayList<DataDay> dailyDays = weather.getDaily().getData();
            ArrayList<DataHour> hourlyData = weather.getHourly().getData();
            DataDay today = weather.getDaily().getData().get(0);
            String timeZone = weather.getTimezone();

            views.nameText.setText(title);
            views.nameText.setSelected(true);

            views.shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onViewClick(v, true);
                }
            });

            views.rateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onViewClick(v, true);
                }
            });

            // Cloud cover and humidity are fractions; 0.42 becomes Math.round(42.0) = 42 and is
            // shown as "42 %".
            views.cloudCoverText.setText(String.valueOf(Math.round(currently.getCloudCover() * 100.0d)) + " %");

            views.precipTypeImage.setImageResource(iconResource);
            views.weatherImage.setImageResource(iconResource);

            views.humidityText.setText(String.valueOf(Math.round(currently.getHumidity() * 100.0d)) + " %");
            views.pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_mbar));
            // Dew point follows the same unit rule as the temperatures: raw when Fahrenheit is on,
            // converted otherwise.
            views.dewPointText.setText(String.valueOf(Math.round(isEnableFahrenheit ? currently.getDewPoint() : WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
            views.detailSummary.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
            views.detailWind.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), context));

            views.uvIndexText.setText(WeatherUtils.formatUvIndex(context, currently.getUvIndex()));

            // The moon phase is stored as a string and parsed twice, once for the label and once
            // for the matching image.
            views.moonPhaseText.setText(WeatherUtils.formatMoonPhase(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase()), context));
            views.moonPhaseImage.setImageResource(WeatherUtils.getMoonPhaseResource(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));

            // Builds the rain chance as an optional "(type)" prefix plus a percentage. With an
            // empty type and probability "0.5", the text is " 50%", which trim turns into "50%".
            StringBuilder builder = new StringBuilder();
            if (!WeatherUtils.isEmptyPrecipType(context, currently.getPrecipType())) {
                builder.append("(").append(WeatherUtils.getPrecipTypeText(context, currently.getPrecipType())).append(")");
            }
            try {
                // A null probability is treated as "0", and an unparsable one falls into the catch
                // and shows 0%. The cast to int truncates rather than rounds.
                builder.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100.0f));
            } catch (NumberFormatException e) {
                builder.append(" 0");
            }
            builder.append("%");
            views.chanceOfRainText.setText(builder.toString().trim());
            if (!is12HourFormat) {
                // Sunrise and sunset are epoch seconds, so they are multiplied by 1000L before
                // formatting at the location offset.
                views.sunriseText.setText(DateFormatHelper.formatWithPattern(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "HH:mm"));
                views.sunsetText.setText(DateFormatHelper.formatWithPattern(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
            } else {
                views.sunriseText.setText(DateFormatHelper.formatWithPattern(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
                views.sunsetText.setText(DateFormatHelper.formatWithPattern(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
            }

            // Prints up to six fraction digits without trailing zeros and with at least one
            // integer digit: 2.0 gives "2", 0.5 gives "0.5", and 0.1234567 gives "0.123457".
            DecimalFormat decimalFormat = new DecimalFormat("#0.######");

            views.detailWindSpeed.setText(WeatherUtils.formatWindSpeed(context, currently.getWindSpeed()));

            // When no unit is saved, the default is mm. In that case the raw intensity is
            // converted with toMm; the inch branch prints the raw value, so the raw unit is
            // inches.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                views.precipitationText.setText(String.valueOf(decimalFormat.format(WeatherUtils.toMm(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                views.precipitationText.setText(decimalFormat.format(currently.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            if (isEnableFahrenheit) {
                views.apparentTemperatureText.setText("" + Math.round(currently.getApparentTemperature()));
                views.detailTemperatureType.setText("f");
                views.detailTemperature.setText("" + Math.round(currently.getTemperature()));
                views.detailMinTemperature.setText("" + Math.round(today.getTemperatureMin()));
                views.detailMaxTemperature.setText("" + Math.round(today.getTemperatureMax()));
            } else {
                views.apparentTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())));
                views.detailTemperatureType.setText("c");
                views.detailTemperature.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                views.detailMinTemperature.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())));
                views.detailMaxTemperature.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())));
            }
            // The null argument and this adapter are passed to HourlyAdapter; the second lets hour
            // touches reach onHourTouch.
            HourlyAdapter hourlyAdapter = new HourlyAdapter(context, hourlyData, timeOffset, isEnableFahrenheit, is12HourFormat, null, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            views.detailHourlyRecycler.setLayoutManager(linearLayoutManager);
            views.detailHourlyRecycler.setItemAnimator(new DefaultItemAnimator());
            views.detailHourlyRecycler.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();
            DayAdapter dayAdapter = new DayAdapter(context, dailyDays, timeZone, isEnableFahrenheit, null, null);
            LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            views.dailyRecycler.setLayoutManager(linearLayoutManager2);
            views.dailyRecycler.setItemAnimator(new DefaultItemAnimator());
            // With nested scrolling off, the daily list moves with the page's outer scroll instead
            // of scrolling on its own.
            views.dailyRecycler.setNestedScrollingEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The daily list gets a 600-pixel minimum height only on API 23 and above; older
                // devices keep the default.
                views.dailyRecycler.setMinimumHeight(600);
            }
            views.dailyRecycler.setAdapter(dayAdapter);
            dayAdapter.notifyDataSetChanged();
            // Runs before the recycler's own handler so the pager is told to stay out before the
            // event is processed.
            views.detailHourlyRecycler.setOnTouchListener((v, event) -> onHourlyTouch(views, v, event));
        }
    }

    /**
     * Tells the indicator to stop pager interception when it exists, then hands the event to the
     * recycler itself. Returning the recycler's result marks the event as consumed when the list
     * handled it.
     */
    private boolean onHourlyTouch(PageViews views, View v, MotionEvent event) {
        if (indicator != null) {
            indicator.disallowPagerIntercept();
        }
        return views.detailHourlyRecycler.onTouchEvent(event);
    }

    /**
     * Fills the banner. The controls are wired even when weather is null, but the whole body sits
     * in one try, so any exception stops binding at that point without a report.
     */
    private void bindBannerViews(View view, PageViews views) {
        try {
            boolean isEnableFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12HourFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));

            views.summaryText = view.findViewById(R.id.tv_summary_lock);
            views.temperatureTypeText = view.findViewById(R.id.tv_type_temperate_lock);
            views.hourText = view.findViewById(R.id.tv_time_hour_lock);
            views.amPmLabelText = view.findViewById(R.id.tv_type_time_lock_home);
            views.dayText = view.findViewById(R.id.tv_time_day_lock);
            views.temperatureText = view.findViewById(R.id.tv_temperature_lock);
            views.maxTemperatureText = view.findViewById(R.id.tv_temperature_max_lock);
            views.minTemperatureText = view.findViewById(R.id.tv_temperature_min_lock);
            views.windSpeedText = view.findViewById(R.id.tv_wind_speed);
            views.thumbnailImage = view.findViewById(R.id.iv_thumbnail_weather);
            views.hourlyRecycler = view.findViewById(R.id.rv_hour_weather);
            views.settingImage = view.findViewById(R.id.iv_setting_lock);
            views.cameraImage = view.findViewById(R.id.iv_camera_lock);
            views.addressText = view.findViewById(R.id.tv_address_lock);
            views.unlockBar = view.findViewById(R.id.iv_unlock);

            // Publishing these views lets updateTime refresh the clock; a rebuilt banner replaces
            // them, so only the newest banner keeps ticking.
            timeText = views.hourText;
            amPmText = views.amPmLabelText;

            // Puts the slider back to its start, since a rebuilt page gets a fresh UnlockBar from
            // the layout.
            views.unlockBar.reset();
            views.unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                @Override
                public void onUnlock() {
                    if (indicator != null) {
                        indicator.dismiss();
                    }
                }
            });
            // Returning false leaves the event to the UnlockBar's own handling, so the slide still
            // works; the indicator only hears that a swipe started.
            views.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    indicator.onSwipeBegin();
                    return false;
                }
            });

            views.settingImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onViewClick(view, true);
                    // The click is reported to the listener before the settings dialog opens.
                    showLockScreenMenu(views, view);
                }
            });
            views.cameraImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onViewClick(view, true);
                }
            });
            if (weather != null) {
                Currently currently = weather.getCurrently();
                // Only the first daily entry is used here, for today's minimum and maximum.
                DataDay dailyDay = weather.getDaily().getData().get(0);
                int iconResource = WeatherUtils.getWeatherIconRes(currently.getIcon());
                boolean isHumid = currently.getSummary().contains("Humid");

                if (isHumid) {
                    iconResource = R.drawable.humidity;
                }
                views.unlockBar.setContentDescription("Gif");
                views.addressText.setText(title);
                views.dayText.setText(DateFormatHelper.formatCurrentDay(context));
                views.summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
                views.thumbnailImage.setImageResource(iconResource);
                // Paints the clock at once instead of waiting up to a minute for the first tick.
                updateTime();
                views.windSpeedText.setText(WeatherUtils.formatWindSpeed(context, currently.getWindSpeed()));

                if (isEnableFahrenheit) {
                    views.temperatureText.setText("" + Math.round(currently.getTemperature()));
                    views.minTemperatureText.setText(String.valueOf(Math.round(dailyDay.getTemperatureMin())));
                    views.maxTemperatureText.setText(String.valueOf(Math.round(dailyDay.getTemperatureMax())));
                    views.temperatureTypeText.setText("f");
                } else {
                    views.temperatureTypeText.setText("c");
                    views.temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                    views.minTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dailyDay.getTemperatureMin()))));
                    views.maxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dailyDay.getTemperatureMax()))));
                }
                ArrayList<DataHour> hourData = weather.getHourly().getData();
                HourlyAdapter adapter = new HourlyAdapter(context, hourData, timeOffset, isEnableFahrenheit, is12HourFormat, null, this);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                views.hourlyRecycler.setLayoutManager(linearLayoutManager);
                views.hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
                views.hourlyRecycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates the settings dialog only once for each banner holder and reuses it. The toggles are
     * re-read from preferences on every show, so unsaved changes from an earlier opening are
     * dropped.
     */
    private void showLockScreenMenu(PageViews views, View view) {
        if (views.renameDialog == null) {
            views.renameDialog = new Dialog(context);
            // Only the dialog layout's own background is visible.
            views.renameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_rename, null);
            // requestFeature must run before setContentView or it throws.
            views.renameDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A dialog started from a Service context has no Activity window token, so it needs a
            // system window type to be shown at all.
            views.renameDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

            views.renameDialog.setContentView(rootView);
            views.renameDialog.setCancelable(true);
            // Sizes the dialog content using the values 90 and -1 through WeatherUtils.
            WeatherUtils.resizeDialogView(context, rootView, 90, -1);
        }
        ToggleButton lockScreen = views.renameDialog.findViewById(R.id.tg_lock_screen_menu);
        final ToggleButton notification = views.renameDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView doneBtn = views.renameDialog.findViewById(R.id.tvDoneLock);

        // The notification setting is stored as a "true" or "false" string, matching what
        // onMenuDone saves; the lock screen flag is a real boolean.
        notification.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", context)));
        lockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));

        // When system notifications are off, the notification toggle can still be seen but cannot
        // be changed.
        if (permissionChecker.areNotificationsEnabled()) {
            notification.setClickable(true);
        } else {
            notification.setClickable(false);
        }

        // Setting the listener on each show replaces the previous one, so a single tap never runs
        // onMenuDone twice.
        doneBtn.setOnClickListener(doneView -> onMenuDone(views, notification, lockScreen, doneView));
        views.renameDialog.show();
    }

    /**
     * Applies the menu choices in order: report the tap, close the dialog, broadcast the unlock
     * action, save the notification choice, then handle the lock screen toggle.
     */
    private void onMenuDone(PageViews views, ToggleButton notification, ToggleButton lockScreen, View doneView) {
        clickListener.onViewClick(doneView, false);
        views.renameDialog.dismiss();
        sendUnlockBroadcast();

        // The notification choice is saved only while system notifications are enabled; otherwise
        // the toggle is ignored and a toast asks the user to enable them.
        if (permissionChecker.areNotificationsEnabled()) {
            if (notification.isChecked()) {
                // Daily alarms are scheduled or cancelled together with the saved flag, so the two
                // stay in step.
                NotificationScheduler.scheduleDailyAlarms(context);
                PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", context);
            } else {
                NotificationScheduler.cancelDailyAlarms(context);
                PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", context);
            }
        } else {
            Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }

        // Only turning the lock screen off has an effect: the flag is saved as false, the service
        // is stopped and the lock screen is dismissed. A checked toggle changes nothing.
        if (!lockScreen.isChecked()) {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
            stopLockService();
            indicator.dismiss();
        }
    }

    private void stopLockService() {
        context.stopService(new Intent(context, ServiceLockScreen.class));
    }

    private void sendUnlockBroadcast() {
        // Sends an implicit broadcast with this custom action; whichever receiver handles the
        // unlock is outside this adapter.
        context.sendBroadcast(new Intent("com.dailyforecast.weather.unlock"));
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object obj) {
        ((ViewPager) viewGroup).removeView((View) obj);
        // Removes this adapter from all three AdsHolder observers whenever any page is destroyed,
        // including the rebuild that refresh triggers; the constructor is the only place that adds
        // it.
        AdsHolder.WeatherCache.removeListener(this);
        AdsHolder.WeatherRefresher.removeListener(this);
        AdsHolder.WeatherNotifier.removeListener(this);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Pages are keyed by their root view, because instantiateItem returns the inflated view
        // itself.
        return view == ((View) obj);
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Shows the device's current time, not the forecast location's time, since it formats
     * System.currentTimeMillis without timeOffset. It does nothing until a banner has been bound.
     */
    public void updateTime() {
        if (timeText != null && amPmText != null) {
            try {
                // In 24-hour mode the time is "HH:mm" and the AM/PM label is cleared; in 12-hour
                // mode the label shows the "a" marker separately.
                if (!Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
                    timeText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    amPmText.setText("");
                } else {
                    timeText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    amPmText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Cache, refresh, settings and notification events are received but change nothing on screen;
     * refresh is the path that updates the pages.
     */
    @Override
    public void onDataChanged() {
    }

    @Override
    public void onDataRefreshed() {
    }

    @Override
    public void onSettingsChanged() {
    }

    @Override
    public void onNotificationChanged() {
    }

    /**
     * Has no methods; an instance is only passed into the constructor and stored.
     */
    public interface PageListener {
    }

    /**
     * Holds the view references of one page instance. Each bind gets a new holder, so a banner
     * holder leaves the home fields null and the reverse.
     */
    private class PageViews {
        UnlockBar unlockBar;

        TextView nameText;
        TextView hourText;
        TextView amPmLabelText;
        TextView dayText;
        TextView summaryText;
        TextView temperatureText;
        TextView maxTemperatureText;
        TextView minTemperatureText;
        TextView temperatureTypeText;
        TextView detailTemperature;
        TextView detailTemperatureType;
        TextView detailMaxTemperature;
        TextView detailMinTemperature;
        TextView detailWindSpeed;
        TextView detailWind;
        TextView detailSummary;

        TextView humidityText;
        TextView precipitationText;
        TextView apparentTemperatureText;
        TextView sunriseText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView pressureText;
        TextView sunsetText;
        TextView chanceOfRainText;
        TextView uvIndexText;
        TextView moonPhaseText;

        TextView windSpeedText;
        TextView addressText;

        ImageView precipTypeImage;
        ImageView settingImage;
        ImageView cameraImage;
        ImageView thumbnailImage;
        ImageView moonPhaseImage;
        ImageView weatherImage;
        ImageView shareImage;
        ImageView rateImage;

        LinearLayout topAdLayout;
        LinearLayout bottomAdLayout;

        RecyclerView hourlyRecycler;
        RecyclerView dailyRecycler;
        RecyclerView detailHourlyRecycler;

        /**
         * Settings dialog created lazily by showLockScreenMenu and kept with this holder, so a
         * rebuilt banner page starts without one.
         */
        private Dialog renameDialog;
    }

}
