package com.torvavel.weather.forecast.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torvavel.weather.forecast.app.MainActivity;
import com.torvavel.weather.forecast.app.util.IntentHelper;
import com.torvavel.weather.forecast.app.util.NotificationPermissionChecker;
import com.torvavel.weather.forecast.app.util.NotificationScheduler;
import com.torvavel.weather.forecast.app.util.PermissionHelper;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.Event;
import com.torvavel.weather.forecast.app.models.Settings;
import com.torvavel.weather.forecast.app.news.WeatherNewsHelper;
import com.torvavel.weather.forecast.app.service.ServiceLockScreen;
import com.torvavel.weather.forecast.app.weather.WeatherGlobals;
import com.torvavel.weather.forecast.app.weather.listener.OnLockStateListener;
import com.torvavel.weather.forecast.app.custom.UnitSettingsDialog;
import com.torvavel.weather.forecast.app.widget_guide.AppWidgetsGuideActivity;
import com.dailyforecast.weather.R;
import com.google.gson.reflect.TypeToken;
import com.tohsoft.lib.FeedbackSender;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavigationDrawerFragment extends BaseWeatherFragment implements View.OnClickListener, OnLockStateListener {
    /**
     * Static, so every instance shares these. They hold whatever the last call to setUp passed.
     */
    public static View drawerView;
    private static ActionBarDrawerToggle drawerToggle;
    public static DrawerLayout drawerLayout;
    private NavigationDrawerCallbacks callbacks;
    private boolean drawerLearned;
    private ToggleButton temperatureToggle;
    private ToggleButton timeFormatToggle;
    private ToggleButton notificationToggle;
    private ToggleButton ongoingNotificationToggle;
    private ToggleButton dailyNewsToggle;
    private ToggleButton lockScreenToggle;
    private ToggleButton hideBgToggle;
    private OnLockStateListener settingsListener;
    private MainActivity mainActivity;
    private NotificationPermissionChecker notificationChecker;

    public void setSettingsListener(OnLockStateListener settingsListener) {
        this.settingsListener = settingsListener;
    }

    private View rootView;
    private View fullVersionView;
    /**
     * onClick uses 0 for location and 1 for home. The value is saved and restored under
     * "selected_navigation_drawer_position".
     */
    private int selectedPosition = 1; // default item = Home
    private String selectedTag;

    /**
     * One-shot skip for the lock-screen listener only: that listener clears the flag and returns
     * on the next change it sees. The other toggles never read it.
     */
    private boolean suppressToggleEvents = false;
    private PreferenceHelper preferences = new PreferenceHelper();

    @Override
    public void w() {
        super.w();
        // Only the lock-screen listener honours this flag. The notification, ongoing, news and
        // background listeners still run for every state change made below.
        suppressToggleEvents = true;
        // KEY_NOTIFICATION is written as the string "true" or "false". parseBoolean gives false
        // for null and for anything but "true" (ignoring case).
        notificationToggle.setChecked(Boolean.parseBoolean(preferences.getStringKey("KEY_NOTIFICATION", n())));
        ongoingNotificationToggle.setChecked(preferences.getBooleanSPR("KEY_NOTIFICATION_ONGOING", n()));
        lockScreenToggle.setChecked(preferences.getBooleanSPR("KEY_LOCK_SCREEN", n()));
        dailyNewsToggle.setChecked(WeatherNewsHelper.isFeatureAvailable(l()));
        hideBgToggle.setChecked(preferences.getBooleanSPR("KEY_HIDE_BG_IMAGE", n()));
        suppressToggleEvents = false;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        notificationChecker = new NotificationPermissionChecker(l());
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(n()).getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        mainActivity = (MainActivity) n();
        // Two actions share one receiver. It is unregistered in y(), before the superclass call.
        IntentFilter iff = new IntentFilter("com.dailyforecast.weather.unlock");
        iff.addAction("com.dailyforecast.weather.close.notification");
        mainActivity.registerReceiver(screenReceiver, iff);
        d(true);
        EventBus.a().a(this);
    }

    @Override
    public void y() {
        mainActivity.unregisterReceiver(screenReceiver);
        EventBus.a().b(this);
        super.y();
    }

    @Subscribe(a = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.WEATHER_NEWS_STATUS_CHANGED && dailyNewsToggle != null) {
            dailyNewsToggle.setChecked(WeatherNewsHelper.isFeatureAvailable(l()));
        }
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        d(true);
        initViews();
        mainActivity.setLockListener(this);
        return rootView;
    }

    public void initViews() {
        TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
        try {
            PackageInfo packageInfo = l().getPackageManager().getPackageInfo(l().getPackageName(), 0);
            tvVersion.setText(o().getString(R.string.app_version) + " " + packageInfo.versionName);
        } catch (Exception ignored) {

        }

        LinearLayout navigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout llRate = (LinearLayout) rootView.findViewById(R.id.llRate);
        LinearLayout llFeedback = (LinearLayout) rootView.findViewById(R.id.llfeedback);
        LinearLayout llReportProblem = (LinearLayout) rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout llWeatherRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llWeatherWidgets = (LinearLayout) rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llUnitSettings = (LinearLayout) rootView.findViewById(R.id.ll_unit_settings);
        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);

        temperatureToggle = (ToggleButton) rootView.findViewById(R.id.tgTemperature);
        timeFormatToggle = (ToggleButton) rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        notificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        dailyNewsToggle = (ToggleButton) rootView.findViewById(R.id.tg_daily_weather_news);
        hideBgToggle = (ToggleButton) rootView.findViewById(R.id.tg_hide_bg);

        // Radar is hidden below API level 19, and its click listener below still gets registered.
        if (android.os.Build.VERSION.SDK_INT < 19) {
            llWeatherRadar.setVisibility(View.GONE);
        }

        llLocation.setOnClickListener(this);
        navigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        llWeatherWidgets.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);

        Type typeSettings = new TypeToken<Settings>() {
        }.getType();
        // With no stored settings, a default Settings supplies the initial toggle states.
        Settings settings = (Settings) preferences.getObjectSPR("KEY_SETTINGS", typeSettings, l());
        if (settings == null) {
            settings = new Settings();
        }

        // Captured by the unit toggle lambdas below, so later changes to KEY_REMEMBER do not reach
        // this view.
        boolean isRemember = Boolean.parseBoolean(preferences.getStringKey("KEY_REMEMBER", n()));

        // Both branches below set the ongoing toggle again, so only the clickability of the daily
        // toggle set here lasts.
        if (notificationChecker.areNotificationsEnabled()) {
            notificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            notificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }

        if (isRemember) {
            timeFormatToggle.setChecked(Boolean.parseBoolean(preferences.getStringKey("KEY_FORMAT_TIME_12H", n())));
            temperatureToggle.setChecked(Boolean.parseBoolean(preferences.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", n())));
            notificationToggle.setChecked(preferences.getBooleanSPR("KEY_NOTIFICATION", n()));
            ongoingNotificationToggle.setChecked(Boolean.parseBoolean(preferences.getStringKey("KEY_NOTIFICATION_ONGOING", n())));
            lockScreenToggle.setChecked(preferences.getBooleanSPR("KEY_LOCK_SCREEN", n()));
        } else {
            timeFormatToggle.setChecked(settings.isTimeFormat12);
            temperatureToggle.setChecked(settings.isTemperatureF);
            notificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }

        // Listeners are attached only after the initial states are set above, so restoring them
        // writes no preferences and starts or stops no service.
        temperatureToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isRemember was read once when the views were built. While it is false, unit changes
            // show on the toggle but are not saved or broadcast.
            if (isRemember) {
                if (isChecked)
                    preferences.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", n());
                else
                    preferences.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", n());

                // The ongoing notification is restarted so it shows the temperature in the new
                // unit.
                if (ongoingNotificationToggle.isChecked())
                    NotificationScheduler.startNotificationService(l());
                WeatherUtils.onUnitSettingsChanged(l());
                WeatherGlobals.temperatureUnitListener.onSettingChanged();
            }
        });

        timeFormatToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isRemember) {
                if (isChecked)
                    preferences.saveStringSPR("KEY_FORMAT_TIME_12H", "true", n());
                else
                    preferences.saveStringSPR("KEY_FORMAT_TIME_12H", "false", n());

                WeatherUtils.onUnitSettingsChanged(l());
                WeatherGlobals.timeFormatListener.onTimeFormatChanged();
                if (ongoingNotificationToggle.isChecked())
                    NotificationScheduler.startNotificationService(l());
            }
        });

        lockScreenToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Consume the one-shot skip set before a programmatic change, so restoring state does
            // not start the service or open the confirm dialog.
            if (suppressToggleEvents) {
                suppressToggleEvents = false;
                return;
            }

            if (!isChecked) {
                confirmStopLockScreen();
            } else {
                if (WeatherUtils.hasLockScreenPermission(n())) {
                    preferences.saveBooleanSPR("KEY_LOCK_SCREEN", true, n());
                    settingsListener.onLockStateChanged(true, "LOCK_SETTINGS");
                    startLockScreen();
                } else {
                    // The next change of this toggle is skipped once. The stored KEY_LOCK_SCREEN
                    // stays unchanged until permission exists and the toggle is checked again.
                    suppressToggleEvents = true;
                    WeatherUtils.requestLockScreenPermission(n());
                }
            }
        });

        notificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Without notification permission the toggle still flips on screen, but no alarm is
            // scheduled or cancelled and nothing is saved.
            if (notificationChecker.areNotificationsEnabled()) {
                if (isChecked) {
                    NotificationScheduler.scheduleDailyAlarms(l());
                    preferences.saveStringSPR("KEY_NOTIFICATION", "true", n());

                } else {
                    NotificationScheduler.cancelDailyAlarms(l());
                    preferences.saveStringSPR("KEY_NOTIFICATION", "false", n());
                }
            } else {
                Toast.makeText(n(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });

        ongoingNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (notificationChecker.areNotificationsEnabled()) {
                if (isChecked) {
                    NotificationScheduler.startNotificationService(l());
                    preferences.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, n());
                } else {
                    NotificationScheduler.stopNotificationService(l());
                    preferences.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, n());
                }
            } else {
                Toast.makeText(n(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });

        hideBgToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                preferences.saveBooleanSPR("KEY_HIDE_BG_IMAGE", true, n());
            else
                preferences.saveBooleanSPR("KEY_HIDE_BG_IMAGE", false, n());
            // Listeners are told after the save, so they read the new value.
            WeatherGlobals.backgroundImageListener.onSettingChanged();
        });

        dailyNewsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (!WeatherNewsHelper.isFeatureAvailable(l())) {
                    WeatherNewsHelper.setWeatherNewsEnabled(l(), true);
                }
            } else {
                if (WeatherNewsHelper.isFeatureAvailable(l())) {
                    // Turning news off from a settings request skips the confirmation dialog.
                    if (((MainActivity) l()).openSettingsRequested) {
                        // turn it off directly, without the confirmation dialog
                        WeatherNewsHelper.setWeatherNewsEnabled(l(), false);
                        // Re-entering the listener with false finds the feature off and does
                        // nothing. The request flag is cleared so later switch-offs ask again.
                        dailyNewsToggle.setChecked(false);
                        ((MainActivity) l()).openSettingsRequested = false;
                    } else {
                        showTurnOffNewsDialog();
                    }
                }
            }
        });
    }

    public void showTurnOffNewsDialog() {
        // Put the toggle back on until the user confirms. The feature is still available, so the
        // listener's checked branch does nothing here.
        dailyNewsToggle.setChecked(true);
        (new MaterialDialog.Builder(l()))
                .a(R.string.lbl_daily_weather_news)
                .b(R.string.lbl_confirm_turn_off_weather_news)
                .d(R.string.txt_turn_off)
                .b((dialog, which) -> {
                    WeatherNewsHelper.setWeatherNewsEnabled(l(), false);
                    // The listener runs again with false, but the feature is now unavailable, so
                    // no second dialog opens.
                    dailyNewsToggle.setChecked(false);
                })
                .c(R.string.txt_keep)
                .b()
                .show();
    }

    private void startLockScreen() {
        Toast.makeText(l(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent lockIntent = new Intent(n(), ServiceLockScreen.class);
        n().startService(lockIntent);

        if (!PermissionHelper.getInstance().hasPhoneStatePermission(l())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(l());
        }
    }

    private void confirmStopLockScreen() {
        AlertDialog.Builder alerBuilder = new AlertDialog.Builder(l());
        alerBuilder.setMessage(R.string.txt_off_lock_screen);
        alerBuilder.setPositiveButton(l().getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                n().stopService(new Intent(n(), ServiceLockScreen.class));
                preferences.saveBooleanSPR("KEY_LOCK_SCREEN", false, n());
                settingsListener.onLockStateChanged(false, "LOCK_SETTINGS");
            }
        });
        alerBuilder.setNegativeButton(l().getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Re-checking the toggle must not rerun the checked branch, which would start the
                // service and notify the listener a second time.
                suppressToggleEvents = true;
                lockScreenToggle.setChecked(true);
            }
        });
        alerBuilder.setCancelable(false);
        alerBuilder.show();
    }

    private void showUnitSettingsDialog() {
        final FragmentTransaction transaction = p().a();
        Fragment prev = p().a("dialog");
        if (prev != null) {
            transaction.a(prev);
        }
        transaction.a((String) null);
        // The dialog is shown with the prepared transaction under tag "dialog" 500 ms after the
        // click. closeDrawer has already been called by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UnitSettingsDialog.newInstance().a(transaction, "dialog");
            }
        }, 500);
    }

    private void closeDrawer() {
        if (drawerLayout != null)
            drawerLayout.i(drawerView);
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unchecking here runs the ongoing listener, which stops the service and saves false
            // when notifications are enabled. Every other action re-reads the lock and daily
            // states.
            if (intent != null && "com.dailyforecast.weather.close.notification".equals(intent.getAction())) {
                ongoingNotificationToggle.setChecked(false);
            } else {
                // Only the lock toggle consumes this skip. If its state does not change, the flag
                // stays set for its next change.
                suppressToggleEvents = true;
                lockScreenToggle.setChecked(Boolean.parseBoolean(preferences.getStringKey("KEY_LOCK_SCREEN", n())));
                notificationToggle.setChecked(Boolean.parseBoolean(preferences.getStringKey("KEY_NOTIFICATION", n())));
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llHome:
                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.llLocation:
                closeDrawer();
                // The drawer stays locked closed after switching to position 0 until something
                // unlocks it.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;

            case R.id.llWeatherRadar:
                closeDrawer();
                if (l() instanceof MainActivity)
                    ((MainActivity) l()).openRadar();
                break;

            case R.id.llShare:
                closeDrawer();
                IntentHelper.shareApp(n());
                break;

            case R.id.llRate:
                closeDrawer();
                WeatherUtils.rateApp(l());
                break;

            case R.id.ll_get_full_version:
                closeDrawer();
                break;

            case R.id.llfeedback:
                closeDrawer();
                // The subject is the string resource, a space, then WEATHER_SHARED_PREFS followed
                // directly by "9.71".
                String mailSub = a(R.string.feedback_mail_sub_str) + " " + WeatherGlobals.WEATHER_SHARED_PREFS + "9.71";
                String mailHint = a(R.string.feedback_hint_str);
                FeedbackSender.sendFeedback(l(), WeatherGlobals.WEATHER_EMAIL, mailSub, mailHint);
                break;

            case R.id.llMoreApp:
                closeDrawer();
                IntentHelper.openMoreApps(l());
                break;

            case R.id.ll_report_problem:
                closeDrawer();
                String emailSub = a(R.string.report_incorrect_st) + " " + WeatherGlobals.WEATHER_SHARED_PREFS + "9.71";
                String emailHint = a(R.string.report_hint_str);
                FeedbackSender.sendFeedback(l(), WeatherGlobals.WEATHER_EMAIL, emailSub, emailHint);
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                a(new Intent(l(), AppWidgetsGuideActivity.class));
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettingsDialog();
                break;
        }
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerView = n().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(n(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void b(View drawerView) {
                super.b(drawerView);
                if (!NavigationDrawerFragment.this.s())
                    return;
                NavigationDrawerFragment.this.n().c();
            }

            @Override
            public void a(View drawerView) {
                super.a(drawerView);
                if (!NavigationDrawerFragment.this.s()) {
                    return;
                }
                // The "drawer seen" flag is written to default preferences only once. The field
                // keeps later opens from repeating the write.
                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.n()).edit().putBoolean("navigation_drawer_learned", true).apply();
                }
                NavigationDrawerFragment.this.n().c();
            }
        };

        // Deferred with post so it runs after the drawer layout's pending work, not during setUp.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.a(false);
                drawerToggle.a();
            }
        });
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        try {
            // Fails early with a clear message when the host activity lacks the callback
            // interface.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void c() {
        super.c();
        // Cleared here so selectItem's null check skips the callback afterwards.
        callbacks = null;
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
    }

    @Override
    public boolean a(MenuItem item) {
        // The drawer toggle gets the menu item first. Anything it does not consume goes to the
        // superclass.
        if (drawerToggle.a(item)) {
            return true;
        }

        return super.a(item);
    }

    public void selectItem(int position, boolean isClick) {
        selectedPosition = position;
        // Called by onClick with isClick true, which closes the drawer. Calls with false leave the
        // drawer as it is.
        if (drawerLayout != null && isClick) {
            drawerLayout.i(drawerView);
        }
        if (callbacks != null) {
            callbacks.onDrawerItemSelected(position);
        }
    }

    public interface NavigationDrawerCallbacks {
        void onDrawerItemSelected(int position);
    }

    @Override
    public void onLockStateChanged(boolean status, String tag) {
        // Reset right after, because setChecked fires no listener when the state is unchanged, and
        // a flag left true would swallow the next real change to the lock toggle.
        suppressToggleEvents = true;
        lockScreenToggle.setChecked(status);
        suppressToggleEvents = false;
        selectedTag = tag;
    }

    @Override
    public void c_() {
        super.c_();
    }

    @Override
    public void b_() {
        super.b_();
        temperatureToggle.setChecked(Boolean.parseBoolean(preferences.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", n())));
    }

    @Override
    public void g() {
        super.g();
        timeFormatToggle.setChecked(Boolean.parseBoolean(preferences.getStringKey("KEY_FORMAT_TIME_12H", n())));
    }
}
