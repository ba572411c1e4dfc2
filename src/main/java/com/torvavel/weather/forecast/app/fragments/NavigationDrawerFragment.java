/*
 * Builds the app's side navigation drawer: rows that close the drawer and then switch screens,
 * share, rate or send feedback, and toggles that save settings to preferences and start or stop
 * notification and lock-screen services. onCreateView inflates the layout and calls initViews,
 * which sets each toggle's first state before attaching its listener. Later, onResume, a broadcast
 * receiver, EventBus events and the lock-state callback re-sync the toggles from stored values.
 * The shared flag suppressToggleEvents lets those programmatic changes skip the lock-screen
 * listener. The host activity must be a MainActivity that implements NavigationDrawerCallbacks,
 * and it must call setUp before the drawer can be closed from here.
 */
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
     * Static, so every instance shares it; setUp assigns it, and closeDrawer and selectItem read
     * it.
     */
    public static View drawerView;
    /**
     * Created in setUp and consulted first in onOptionsItemSelected.
     */
    private static ActionBarDrawerToggle drawerToggle;
    public static DrawerLayout drawerLayout;
    private NavigationDrawerCallbacks callbacks;
    /**
     * Loaded in onCreate from default shared preferences; the first drawer open sets it to true
     * and persists it.
     */
    private boolean drawerLearned;
    private ToggleButton temperatureToggle;
    private ToggleButton timeFormatToggle;
    private ToggleButton notificationToggle;
    private ToggleButton ongoingNotificationToggle;
    private ToggleButton dailyNewsToggle;
    private ToggleButton lockScreenToggle;
    private ToggleButton hideBgToggle;
    /**
     * Told about lock-screen changes made from this drawer, always with the tag "LOCK_SETTINGS".
     */
    private OnLockStateListener settingsListener;
    private MainActivity mainActivity;
    private NotificationPermissionChecker notificationChecker;

    public void setSettingsListener(OnLockStateListener settingsListener) {
        this.settingsListener = settingsListener;
    }

    private View rootView;
    private View fullVersionView;
    /**
     * Position 1 is Home and 0 is the location screen, as onClick passes them; saved in
     * onSaveInstanceState and restored in onCreate.
     */
    private int selectedPosition = 1; // default item = Home
    private String selectedTag;

    /**
     * Set to true around setChecked calls made by code. Only the lock-screen listener reads it,
     * and that listener resets it to false when it consumes it.
     */
    private boolean suppressToggleEvents = false;
    private PreferenceHelper preferences = new PreferenceHelper();

    @Override
    public void onResume() {
        super.onResume();
        // Only the lock-screen listener honours this flag. If a setChecked below changes another
        // toggle's state, that toggle's listener still runs, for example rescheduling or
        // cancelling the daily alarms.
        suppressToggleEvents = true;
        // KEY_NOTIFICATION is stored as the string "true" or "false". parseBoolean treats null or
        // any other value as false.
        notificationToggle.setChecked(Boolean.parseBoolean(preferences.getStringKey("KEY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(preferences.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(preferences.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        // The daily-news toggle mirrors WeatherNewsHelper's current state rather than a preference
        // key.
        dailyNewsToggle.setChecked(WeatherNewsHelper.isFeatureAvailable(getContext()));
        hideBgToggle.setChecked(preferences.getBooleanSPR("KEY_HIDE_BG_IMAGE", getActivity()));
        // Resetting the flag here covers the case where the lock toggle's state was already
        // correct, so its listener never ran to clear the flag.
        suppressToggleEvents = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationChecker = new NotificationPermissionChecker(getContext());
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            // Restores the position written under the same key in onSaveInstanceState.
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        // The host must be a MainActivity; the cast fails otherwise. The same reference registers
        // the receiver here and unregisters it in onDestroy.
        mainActivity = (MainActivity) getActivity();
        // Two actions share one receiver. It is unregistered in onDestroy(), before the superclass call.
        IntentFilter filter = new IntentFilter("com.dailyforecast.weather.unlock");
        // The close-notification action unchecks the ongoing toggle. Any other action delivered to
        // screenReceiver re-syncs the lock and notification toggles.
        filter.addAction("com.dailyforecast.weather.close.notification");
        mainActivity.registerReceiver(screenReceiver, filter);
        // Needed so onOptionsItemSelected receives toolbar item clicks and can pass them to
        // drawerToggle.
        setHasOptionsMenu(true);
        // Registered here and unregistered in onDestroy; onMessageEvent is only delivered between
        // those two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        mainActivity.unregisterReceiver(screenReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Registration happens in onCreate, before onCreateView creates the toggles, so an early
        // event could find dailyNewsToggle still null.
        if (event == Event.WEATHER_NEWS_STATUS_CHANGED && dailyNewsToggle != null) {
            dailyNewsToggle.setChecked(WeatherNewsHelper.isFeatureAvailable(getContext()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        initViews();
        // Lets MainActivity report lock-screen changes back through onLockStateChanged.
        mainActivity.setLockListener(this);
        return rootView;
    }

    public void initViews() {
        TextView tvVersion = rootView.findViewById(R.id.tv_version);
        try {
            // If the version lookup fails, the exception is ignored and the text view keeps its
            // layout text.
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + packageInfo.versionName);
        } catch (Exception ignored) {

        }

        LinearLayout navigation = rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = rootView.findViewById(R.id.llHome);
        LinearLayout llShare = rootView.findViewById(R.id.llShare);
        LinearLayout llRate = rootView.findViewById(R.id.llRate);
        LinearLayout llFeedback = rootView.findViewById(R.id.llfeedback);
        LinearLayout llReportProblem = rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llMoreApp = rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = rootView.findViewById(R.id.llLocation);
        LinearLayout llWeatherRadar = rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llWeatherWidgets = rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llUnitSettings = rootView.findViewById(R.id.ll_unit_settings);
        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);

        temperatureToggle = rootView.findViewById(R.id.tgTemperature);
        timeFormatToggle = rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
        notificationToggle = rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = rootView.findViewById(R.id.tg_notifi_ongoing);
        dailyNewsToggle = rootView.findViewById(R.id.tg_daily_weather_news);
        hideBgToggle = rootView.findViewById(R.id.tg_hide_bg);

        // The radar row is hidden on versions before KitKat (API 19).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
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

        // The TypeToken supplies the runtime Type used to read back the stored Settings object.
        Type typeSettings = new TypeToken<Settings>() {
        }.getType();
        Settings settings = (Settings) preferences.getObjectSPR("KEY_SETTINGS", typeSettings, getContext());
        // With nothing stored, a fresh Settings supplies the default toggle states.
        if (settings == null) {
            settings = new Settings();
        }

        // KEY_REMEMBER selects where the first toggle states come from. It also decides whether
        // the temperature and time-format listeners save anything at all; the lambdas capture this
        // value once, at initViews time.
        boolean isRemember = Boolean.parseBoolean(preferences.getStringKey("KEY_REMEMBER", getActivity()));

        // The notification toggle accepts taps only while notifications are enabled. The ongoing
        // state set here is overwritten by either branch below.
        if (notificationChecker.areNotificationsEnabled()) {
            notificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            notificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }

        // No listeners are attached yet, so these setChecked calls save nothing and start no
        // services.
        if (isRemember) {
            timeFormatToggle.setChecked(Boolean.parseBoolean(preferences.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
            temperatureToggle.setChecked(Boolean.parseBoolean(preferences.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            notificationToggle.setChecked(Boolean.parseBoolean(preferences.getStringKey("KEY_NOTIFICATION", getActivity())));
            ongoingNotificationToggle.setChecked(preferences.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
            lockScreenToggle.setChecked(preferences.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            timeFormatToggle.setChecked(settings.isTimeFormat12);
            temperatureToggle.setChecked(settings.isTemperatureF);
            notificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }

        // When KEY_REMEMBER is false, the toggle flips visually but nothing is saved and nobody is
        // notified.
        temperatureToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isRemember) {
                if (isChecked)
                    preferences.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
                else
                    preferences.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());

                // The foreground notification service is restarted only if the ongoing
                // notification is on, so it shows the new unit.
                if (ongoingNotificationToggle.isChecked())
                    NotificationScheduler.startForegroundNotificationService(getContext());
                WeatherUtils.onUnitSettingsChanged(getContext());
                WeatherGlobals.temperatureUnitListener.onSettingChanged();
            }
        });

        // Mirrors the temperature listener: it saves the 12-hour flag, then notifies WeatherUtils
        // and the global time-format listener.
        timeFormatToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isRemember) {
                if (isChecked)
                    preferences.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
                else
                    preferences.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());

                WeatherUtils.onUnitSettingsChanged(getContext());
                WeatherGlobals.timeFormatListener.onTimeFormatChanged();
                if (ongoingNotificationToggle.isChecked())
                    NotificationScheduler.startForegroundNotificationService(getContext());
            }
        });

        lockScreenToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Consumes a programmatic change once. Resetting the flag means the next user tap is
            // handled normally.
            if (suppressToggleEvents) {
                suppressToggleEvents = false;
                return;
            }

            // Unchecking does not stop anything yet; confirmStopLockScreen decides and may
            // re-check the toggle.
            if (!isChecked) {
                confirmStopLockScreen();
            } else {
                // With permission granted, the state is saved, settingsListener is told, and then
                // the service starts.
                if (WeatherUtils.hasLockScreenPermission(getActivity())) {
                    preferences.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                    settingsListener.onLockStateChanged(true, "LOCK_SETTINGS");
                    startLockScreen();
                } else {
                    // Without permission, nothing is saved and the toggle stays checked. The flag
                    // makes the next state change, for example onResume restoring the stored
                    // false, skip this listener instead of opening the stop dialog.
                    suppressToggleEvents = true;
                    WeatherUtils.requestLockScreenPermission(getActivity());
                }
            }
        });

        // If notifications are disabled, only a toast is shown. The toggle keeps its new visual
        // state, but no alarm or preference changes.
        notificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (notificationChecker.areNotificationsEnabled()) {
                if (isChecked) {
                    NotificationScheduler.scheduleDailyAlarms(getContext());
                    preferences.saveStringSPR("KEY_NOTIFICATION", "true", getActivity());

                } else {
                    NotificationScheduler.cancelDailyAlarms(getContext());
                    preferences.saveStringSPR("KEY_NOTIFICATION", "false", getActivity());
                }
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });

        // Unlike KEY_NOTIFICATION, this key is stored as a boolean, matching the getBooleanSPR
        // reads elsewhere.
        ongoingNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (notificationChecker.areNotificationsEnabled()) {
                if (isChecked) {
                    NotificationScheduler.startForegroundNotificationService(getContext());
                    preferences.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                } else {
                    NotificationScheduler.stopNotificationService(getContext());
                    preferences.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                }
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });

        // Saves on every change and always notifies the global background listener, with no
        // KEY_REMEMBER check.
        hideBgToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                preferences.saveBooleanSPR("KEY_HIDE_BG_IMAGE", true, getActivity());
            else
                preferences.saveBooleanSPR("KEY_HIDE_BG_IMAGE", false, getActivity());
            WeatherGlobals.backgroundImageListener.onSettingChanged();
        });

        // The availability checks make re-syncing calls (onResume, onMessageEvent, the dialog's
        // re-check) no-ops when the toggle already matches WeatherNewsHelper.
        dailyNewsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (!WeatherNewsHelper.isFeatureAvailable(getContext())) {
                    WeatherNewsHelper.setWeatherNewsEnabled(getContext(), true);
                }
            } else {
                if (WeatherNewsHelper.isFeatureAvailable(getContext())) {
                    // When MainActivity has set openSettingsRequested, the feature is turned off
                    // without asking, and the flag is cleared so the next switch-off shows the
                    // dialog again.
                    if (((MainActivity) getContext()).openSettingsRequested) {
                        // turn it off directly, without the confirmation dialog
                        WeatherNewsHelper.setWeatherNewsEnabled(getContext(), false);
                        dailyNewsToggle.setChecked(false);
                        ((MainActivity) getContext()).openSettingsRequested = false;
                    } else {
                        // Reached only when the user unchecks the toggle while the feature is on
                        // and no settings request is pending.
                        showTurnOffNewsDialog();
                    }
                }
            }
        });
    }

    public void showTurnOffNewsDialog() {
        // Re-checking first keeps the toggle on while the user decides. This re-fires the listener
        // with true; the feature is still available, so it does nothing. Choosing "keep" has no
        // handler, so the toggle simply stays on.
        dailyNewsToggle.setChecked(true);
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative((dialog, which) -> {
                    WeatherNewsHelper.setWeatherNewsEnabled(getContext(), false);
                    dailyNewsToggle.setChecked(false);
                })
                .positiveText(R.string.txt_keep)
                .build()
                .show();
    }

    /**
     * Starts ServiceLockScreen and then requests phone-state permission only if it is missing; the
     * service starts either way.
     */
    private void startLockScreen() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent lockIntent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(lockIntent);

        if (!PermissionHelper.getInstance().hasPhoneStatePermission(getContext())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(getContext());
        }
    }

    /**
     * Shown when the user unchecks the lock toggle. "Turn off" stops the service, saves false and
     * notifies settingsListener. "Keep" sets the flag and re-checks the toggle, so the listener
     * consumes the flag and does not start the service again.
     */
    private void confirmStopLockScreen() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        alertBuilder.setMessage(R.string.txt_off_lock_screen);
        alertBuilder.setPositiveButton(getContext().getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                preferences.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                settingsListener.onLockStateChanged(false, "LOCK_SETTINGS");
            }
        });
        alertBuilder.setNegativeButton(getContext().getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                suppressToggleEvents = true;
                lockScreenToggle.setChecked(true);
            }
        });
        // Not cancelable, so one of the two buttons must be pressed. Otherwise the toggle could
        // stay off while the service keeps running.
        alertBuilder.setCancelable(false);
        alertBuilder.show();
    }

    private void showUnitSettingsDialog() {
        // Any fragment already tagged "dialog" is removed in the same transaction.
        // show(transaction, tag) then adds the new dialog and commits, 500 ms after onClick has
        // called closeDrawer.
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UnitSettingsDialog.newInstance().show(transaction, "dialog");
            }
        }, 500);
    }

    private void closeDrawer() {
        // A no-op until setUp has stored the drawer layout.
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
    }

    /**
     * Registered in onCreate. For the close-notification action, unchecking the ongoing toggle
     * runs its listener, which stops the service and saves false if notifications are enabled.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.dailyforecast.weather.close.notification".equals(intent.getAction())) {
                ongoingNotificationToggle.setChecked(false);
            } else {
                // Any other action re-reads stored values, with the flag set so the lock listener
                // ignores the change.
                suppressToggleEvents = true;
                lockScreenToggle.setChecked(preferences.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
                notificationToggle.setChecked(Boolean.parseBoolean(preferences.getStringKey("KEY_NOTIFICATION", getActivity())));
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Home selects first and then closes; the other rows close first. selectItem also
            // closes the drawer when isClick is true.
            case R.id.llHome:
                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.llLocation:
                closeDrawer();
                selectItem(0, true);
                break;

            case R.id.llWeatherRadar:
                closeDrawer();
                // Radar opens only when the context really is a MainActivity.
                if (getContext() instanceof MainActivity)
                    ((MainActivity) getContext()).openRadar();
                break;

            case R.id.llShare:
                closeDrawer();
                IntentHelper.shareApp(getActivity());
                break;

            case R.id.llRate:
                closeDrawer();
                WeatherUtils.rateApp(getContext());
                break;

            case R.id.ll_get_full_version:
                closeDrawer();
                break;

            case R.id.llfeedback:
                closeDrawer();
                // The subject joins a string resource, WEATHER_SHARED_PREFS and a literal suffix.
                String mailSub = getString(R.string.feedback_mail_sub_str) + " " + WeatherGlobals.WEATHER_SHARED_PREFS + "9.71";
                String mailHint = getString(R.string.feedback_hint_str);
                FeedbackSender.sendFeedback(getContext(), WeatherGlobals.WEATHER_EMAIL, mailSub, mailHint);
                break;

            case R.id.llMoreApp:
                closeDrawer();
                IntentHelper.openMoreApps(getContext());
                break;

            case R.id.ll_report_problem:
                closeDrawer();
                // Same recipient as feedback, with report-specific subject and hint strings.
                String emailSub = getString(R.string.report_incorrect_st) + " " + WeatherGlobals.WEATHER_SHARED_PREFS + "9.71";
                String emailHint = getString(R.string.report_hint_str);
                FeedbackSender.sendFeedback(getContext(), WeatherGlobals.WEATHER_EMAIL, emailSub, emailHint);
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettingsDialog();
                break;
        }
    }

    /**
     * Stores the drawer view and layout in static fields and wires an ActionBarDrawerToggle. Its
     * open and close callbacks rebuild the options menu, and return early when the fragment is no
     * longer added and has no activity to use.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!NavigationDrawerFragment.this.isAdded())
                    return;
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                // Writes the learned flag at most once per instance; apply() saves it
                // asynchronously.
                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity()).edit().putBoolean("navigation_drawer_learned", true).apply();
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        // Posted to the drawer layout's queue, so syncState runs after the current layout pass.
        // The drawer indicator icon is disabled.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; selectItem checks for null before calling it.
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // drawerToggle gets the first chance at a toolbar item; otherwise the default handling
        // applies.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Records the position, closes the drawer only for clicks once setUp has run, then reports the
     * position to the host activity.
     */
    public void selectItem(int position, boolean isClick) {
        selectedPosition = position;
        if (drawerLayout != null && isClick) {
            drawerLayout.closeDrawer(drawerView);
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
        suppressToggleEvents = true;
        lockScreenToggle.setChecked(status);
        suppressToggleEvents = false;
        selectedTag = tag;
    }

    @Override
    public void onDateFormatChanged() {
        super.onDateFormatChanged();
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // If the stored value differs, setChecked fires the temperature listener. With
        // KEY_REMEMBER true, that listener saves the same value again and notifies the unit
        // listeners.
        temperatureToggle.setChecked(Boolean.parseBoolean(preferences.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // Re-syncs from the 12-hour key in the same way; a state change re-runs the time-format
        // listener.
        timeFormatToggle.setChecked(Boolean.parseBoolean(preferences.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
    }
}
