/*
 * Runs the app's home screen. It shows a splash, requests banner and interstitial ads, and builds
 * a pager from the saved addresses with one advertisement entry moved or added to the end.
 * onCreate registers four broadcast receivers, finds the views and posts the first list load. The
 * splash ends either on a 4500 ms timeout or around the open-app interstitial, and hideSplash then
 * runs the permission and GPS checks that start LocationService work or an IP lookup through
 * LocationDetector. IP replies reach onSuccess, CurrentLocationTask parses them on a worker
 * thread, and addressList is refilled under syncLock before the pager updates. The back key pops
 * fragments, closes the drawer, shows a waiting interstitial, or leads to feedback or the exit
 * dialog.
 */
package com.torvavel.weather.forecast.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.torvavel.weather.forecast.app.activities.BaseActivity;
import com.torvavel.weather.forecast.app.activities.MyLocationActivity;
import com.torvavel.weather.forecast.app.adapters.LocationPagerAdapter;
import com.torvavel.weather.forecast.app.network.LocationDetector;
import com.torvavel.weather.forecast.app.network.RequestType;
import com.torvavel.weather.forecast.app.custom.CustomViewPager;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.Preference;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.fragments.DailyListFragment;
import com.torvavel.weather.forecast.app.fragments.HourlyListFragment;
import com.torvavel.weather.forecast.app.fragments.HourlyWeatherFragment;
import com.torvavel.weather.forecast.app.fragments.NavigationDrawerFragment;
import com.torvavel.weather.forecast.app.models.FamousCity;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.Location.Geometry;
import com.torvavel.weather.forecast.app.models.Location.Location;
import com.torvavel.weather.forecast.app.models.LocationNetwork;
import com.torvavel.weather.forecast.app.radar.RadarActivity;
import com.torvavel.weather.forecast.app.service.LocationService;
import com.torvavel.weather.forecast.app.service.ServiceLockScreen;
import com.torvavel.weather.forecast.app.util.AddressStore;
import com.torvavel.weather.forecast.app.util.AdHelper;
import com.torvavel.weather.forecast.app.util.NotificationScheduler;
import com.torvavel.weather.forecast.app.util.PermissionHelper;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.weather.AdsHolder;
import com.torvavel.weather.forecast.app.weather.customview.PagerIndicatorListener;
import com.torvavel.weather.forecast.app.weather.indicator.CirclePageIndicator;
import com.torvavel.weather.forecast.app.weather.listener.OnLockStateListener;
import com.torvavel.weather.forecast.app.weather.listener.SingleClickListener;
import com.dailyforecast.weather.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tohsoft.lib.FeedbackSender;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles permission results, drawer item picks and lock-state changes. onSuccess, onError and
 * onErrorResponse are overrides from BaseActivity that receive the network replies.
 */
public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationDrawerFragment.NavigationDrawerCallbacks, OnLockStateListener {
    /**
     * Set to the running activity at the end of onCreate. Being static, it lets other classes
     * reach the activity without a reference to it.
     */
    public static MainActivity instance;
    /**
     * Static so its drawerLayout and drawerView can be reached from anywhere. Set in initViews,
     * and lockReceiver calls its onResume to refresh the drawer's lock state.
     */
    public static NavigationDrawerFragment navigationDrawerFragment;
    /**
     * How long the splash may stay up. After this delay onSplashTimeout hides it unless an ad or
     * hideSplash has already done so.
     */
    private static int loadingDelayMs = 4500;
    /**
     * Monitor shared by both AsyncTasks. It keeps their main-thread rebuilds of addressList and
     * the pager from interleaving.
     */
    private static String syncLock = "syncUpdateUI";
    private LinearLayout locationLayout;
    private LinearLayout lockHomeLayout;
    private RelativeLayout optionHomeLayout;
    private TextView titleView;
    private TextView lockHomeText;
    private ImageView homeImage;
    private ImageView locationImage;
    private ImageView giftImage;
    private ImageView lockImage;
    private View splashView;
    /**
     * Becomes true once the splash is hidden or the open-app ad has been shown over it.
     * onSplashTimeout checks it so hideSplash does not run again, and a late-loading ad checks it
     * so it is not shown.
     */
    private boolean splashDone;
    private CustomViewPager viewPager;
    private LocationPagerAdapter pagerAdapter;
    private InterstitialAd openAppAd;
    private ProgressDialog loadingDialog;
    private AlertDialog exitDialog;
    /**
     * Cached copy of KEY_CURRENT_LOCATION, refreshed in refreshAddressList.
     */
    private boolean currentLocationEnabled;
    /**
     * Header image last set by setHeaderImage. Zero means none was set, and setHeaderBackground
     * then falls back to bg1.
     */
    private int backgroundResId;
    /**
     * Toolbar title saved by setTitleText. The back paths restore it after a fragment has changed
     * the title.
     */
    private String lastTitle;
    private OnLockStateListener lockListener;
    private ConnectivityManager connectivityManager;
    /**
     * Formatted address passed in by a widget launch. It is selected in the pager while hasWidget
     * is true.
     */
    private String widgetLocation;
    /**
     * The network-error dialog. It is kept so that receivers and onActivityResult can dismiss it
     * once the device is back online.
     */
    private AlertDialog alertDialog;
    private LocationDetector detector;
    /**
     * Holds the running IP-reply parse, so onSuccess can cancel it before starting a newer one.
     */
    private CurrentLocationTask ipLocationTask;
    /**
     * Holds the running address reload, so locationReceiver can cancel it before starting a newer
     * one.
     */
    private LoadAddressesTask loadAddressesTask;
    public HourlyListFragment hourlyFragment;
    @BindView(R.id.progress_loading)
    FrameLayout progressLoading;
    public HourlyWeatherFragment weatherFragment;
    public DailyListFragment dailyFragment;
    /**
     * Gift interstitial retry step, from 0 to 2. It picks the next ad id after each failed load.
     */
    int giftRetryCount;
    Handler uiHandler;
    private PagerIndicatorListener pagerListener;
    private CirclePageIndicator titlePageIndicator;
    private Toolbar toolbar;
    private LinearLayout titleLayout;
    /**
     * The address list shown by the pager. It is handed to LocationPagerAdapter and
     * PagerIndicatorListener in setupViewPager. After the constructor it is only refilled with
     * clear and addAll, never reassigned.
     */
    private ArrayList<Address> addressList;
    private boolean lockScreenOn = false;
    /**
     * Mirrors KEY_FIRT_SETTINGS. While it is true, the GPS-settings dialog is offered once after
     * the splash, and checkLocationPermissions then clears it in memory and in preferences.
     */
    private boolean isFirstSettings = false;
    /**
     * Set when the user taps the location button. If the GPS dialog is cancelled, a true value
     * falls back to an IP lookup. A task that finds it true jumps once to pager item 1.
     */
    private boolean fromSettingsRequest = false;
    /**
     * True when launched from a widget. Pager rebuilds then select widgetLocation. The location
     * button clears it.
     */
    private boolean hasWidget = false;
    private int reloadCount = 0;
    private int loadCount = 0;
    /**
     * Counts returns from a fragment. showInterstitialIfReady uses it to space out interstitials.
     */
    private int adCount = 0;
    /**
     * Set from the OPEN_APP_SETTINGS launch extra. It makes openSettingsIfRequested run
     * showPreviousScreen.
     */
    public boolean openSettingsRequested = false;
    /**
     * Set in onStop and never cleared in this class.
     */
    public volatile boolean stopped = false;
    private volatile boolean adShown = false;
    private volatile boolean localeChanged = false;
    private volatile boolean active = true;
    private volatile boolean adDisplayed = false;
    private volatile boolean pendingAdRecheck = false;
    private int openAppAdState = -1;
    /**
     * Main-thread handler used only by exitCheckRunnable. Both are nulled once the pending
     * feedback finishes the activity.
     */
    private Handler handler = new Handler();
    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    /**
     * Connectivity sampled once in onCreate. The zero-delay ad runnables read it later rather than
     * checking again.
     */
    private boolean networkConnected = false;
    /**
     * Set when a connectivity change arrives while the app is in the background. onResume replays
     * it through refreshAddressesOnNetwork.
     */
    boolean pendingNetworkChange = false;
    /**
     * Time of the last page refresh on resume, used for the 60-second refresh gate in onResume.
     */
    private long lastResumeTime = 0;
    /**
     * Reacts to connectivity changes. When the app is in the foreground it reloads the pager; in
     * the background it only records that a change is pending.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registering for the sticky connectivity broadcast delivers the current state at
            // once. That first delivery is skipped so registration alone does not trigger a
            // reload.
            if (isInitialStickyBroadcast())
                return;
            boolean isOnline = false;
            // If the connectivity check throws, the device is treated as offline.
            try {
                isOnline = WeatherUtils.isNetworkConnected(MainActivity.this);
            } catch (Exception e) {
            }
            try {
                // Change happened while the app was inactive, so it is deferred.
                // pendingNetworkChange lets onResume apply it later.
                if(BaseApplication.isActive()) {
                    if (isOnline) {
                        pendingNetworkChange = false;
                        if ((alertDialog != null) && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                        // With current location on but no saved current address, an IP lookup
                        // comes first. Otherwise the pager is rebuilt from the saved list.
                        if (ApplicationModules.getCurrentAddress(getContext()) == null && currentLocationEnabled) {
                            requestLocationByIp(true);
                        } else {
                            // A new list is built so that addAdItem appends its advertisement
                            // entry to this copy, not to the list ApplicationModules returned.
                            ArrayList<Address> list = new ArrayList<>(ApplicationModules.getAddressList(getContext()));
                            setAddresses(list);
                        }
                    } else {
                        // Going offline drops any "detecting" progress dialog, since no reply will
                        // arrive.
                        MainActivity.this.dismissProgressDialog();
                        Toast.makeText(MainActivity.this.getContext(), MainActivity.this.getContext().getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
                    }
                } else{
                    pendingNetworkChange = true;
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Retry steps, from 0 to 2, for the main banner, page banner, dialog banner and open-app
     * interstitial. Each picks which of three ad ids the next load uses. bannerRetryCount is not
     * read in this class.
     */
    private int homeBannerRetryCount = 0;
    private int pageBannerRetryCount = 0;
    private int dialogBannerRetryCount = 0;
    private int bannerRetryCount = 0;
    private int openAppRetryCount = 0;
    /**
     * Turns the title into a scrolling marquee that repeats without limit (a repeat limit of -1).
     * showTitleMarquee posts it 3 seconds after each title change.
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setSingleLine(true);
            titleView.setFocusable(true);
        }
    };
    /**
     * Polls every 100 ms after a feedback prompt opens. Once FeedbackSender reports pending, it
     * clears that flag, stops polling and finishes the activity.
     */
    private Runnable exitCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (FeedbackSender.isPending()) {
                FeedbackSender.setPending(false);
                // The runnable and handler are dropped so no further polls can be queued after
                // finish.
                handler.removeCallbacks(exitCheckRunnable);
                exitCheckRunnable = null;
                handler = null;
                finish();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Handles broadcasts on the location-service action. A DETECT_LOCATION extra asks for an IP
     * lookup; any other broadcast reloads the saved addresses in the background.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("DETECT_LOCATION")) {
                requestLocationByIp(true);
            } else {
                // Only one reload runs at a time. An older task is cancelled so its result cannot
                // overwrite the newer list.
                if (loadAddressesTask != null) {
                    loadAddressesTask.cancel(true);
                    loadAddressesTask = null;
                }
                loadAddressesTask = new LoadAddressesTask();
                loadAddressesTask.execute("");
            }
        }
    };
    /**
     * Only records the locale change. onRestoreInstanceState acts on the flag by restarting the
     * activity.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            localeChanged = true;
        }
    };
    /**
     * Brings the home lock icon in line with KEY_LOCK_SCREEN after another screen changes it, and
     * refreshes the drawer by calling its onResume.
     */
    private BroadcastReceiver lockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean lock = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);

            if(lock){
                lockImage.setImageResource(R.drawable.ic_lock_home);
            }
            else{
                lockImage.setImageResource(R.drawable.ic_unlock_home);
            }
            if(navigationDrawerFragment != null){
                navigationDrawerFragment.onResume();
            }
        }
    };

    /**
     * onLockClicked, onTurnOffLock and the 1102 result call lockListener directly, so it must be
     * set before those paths run.
     */
    public void setLockListener(OnLockStateListener lockListener) {
        this.lockListener = lockListener;
    }

    /**
     * Only prepares the empty address list. Views and other state are set up in onCreate.
     */
    public MainActivity() {
        this.addressList = new ArrayList<>();
    }

    /**
     * Returns the activity stored by onCreate. If none has run yet, it builds a bare MainActivity
     * whose views were never created.
     */
    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved bundle stops the framework from restoring saved
        // fragments, so every launch builds its screen from scratch.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        UtilsLib.preventCrashError(this);
        detector = new LocationDetector(this);
        // Read here and again in initViews. Both read the same launch intent.
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        isFirstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);
        // The four receivers registered here are unregistered in onDestroy. Adding one requires
        // adding it in both places.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(this.localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(this.locationReceiver, new IntentFilter("com.exampledev.weather.location.service"));
        registerReceiver(this.lockReceiver, new IntentFilter("com.dailyforecast.weather.unlock"));
        // initViews must run before showSplash and WeatherUtils.setBackgroundImage, because they
        // use splashView and homeImage, which initViews looks up.
        initViews();
        networkConnected = WeatherUtils.isNetworkConnected(this);

        // The zero-delay post runs the open-app request after onCreate returns. If it is not
        // posted, only onSplashTimeout hides the splash.
        if (!AppFeatureFlags.enableAds && AdHelper.isAdEnabled(this)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (networkConnected) {
                        loadOpenAppInterstitial(getString(R.string.interstitial_open_app_retry_0));
                    }
                }
            }, 0);
        }
        // Shows the splash and starts the 4500 ms timeout.
        showSplash();
        // Seeds the famous-city data on an I/O thread while the splash is up.
        loadCities();
        // Published only after the views and detector exist.
        instance = this;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        WeatherUtils.setBackgroundImage(this, R.drawable.bg1, homeImage);
        scheduleClearOldData();
        // Banner requests are posted with zero delay so they run after onCreate returns. They are
        // skipped when offline at launch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (networkConnected) {
                    loadAds();
                }
            }
        }, 0);

        // Runs after onCreate returns and schedules the notification alarm when the
        // ongoing-notification preference is on.
        new Handler().post(this::showOngoingNotification);

    }

    /**
     * Reads KEY_NOTIFICATION_ONGOING and schedules the notification alarm only when it is true.
     */
    private void showOngoingNotification() {
        boolean enabled = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        if (enabled) {
            NotificationScheduler.scheduleNotificationAlarm(this);
        }
    }

    /**
     * Runs from hideSplash. When online with location permission, it either offers GPS settings
     * once (GPS off and first run) or starts location updates. Without permission it asks for it,
     * and onRequestPermissionsResult continues. The lock-screen service and the settings extra are
     * handled whether or not the device is online.
     */
    private void checkLocationPermissions() {
        if (WeatherUtils.isNetworkConnected(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getContext())) {
                if (!isGpsEnabled() && isFirstSettings) {
                    isFirstSettings = false;
                    // The preference is cleared as well, so the GPS-settings offer does not come
                    // back on later launches.
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    showGpsSettingsDialog();
                } else {
                    startLocationUpdates();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getContext());
            }
        }
        updateLockScreen();

        checkOpenSettingsExtra();
    }

    /**
     * Records the OPEN_APP_SETTINGS extra, then waits 200 ms before acting on it. With no fragment
     * stacked and the drawer closed, showPreviousScreen opens the drawer.
     */
    public void checkOpenSettingsExtra() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
            openSettingsRequested = true;
        }
        new Handler().postDelayed(() -> openSettingsIfRequested(), 200);
    }

    private void openSettingsIfRequested() {
        if (openSettingsRequested) {
            showPreviousScreen();
        }
    }

    /**
     * Shows the exit-confirmation dialog. onAdClosed also calls this after a back-press
     * interstitial (state 2).
     */
    public void requestExit() {
        showExitDialog();
    }

    /**
     * Posted so the hourly-weather cleanup runs after onCreate returns rather than during it.
     */
    private void scheduleClearOldData() {
        new Handler().postDelayed(() -> clearOldHourlyWeather(), 0);
    }

    private void clearOldHourlyWeather() {
        ApplicationModules.getInstance().clearOldDataOfHourlyWeather(this.getContext());
    }

    /**
     * Warns when the GPS provider is on but the mode is not high accuracy. LocationService work is
     * queued in every case, and the method always returns true.
     */
    public boolean startLocationUpdates() {
        if (!isLocationEnabled() && isGpsEnabled()) {
            showLocationAccuracyDialog();
        }
        LocationService.enqueueLocationWork(this, new Intent(this, LocationService.class));
        return true;
    }

    /**
     * A missing LOCATION_MODE setting leaves locationMode at 0, which is LOCATION_MODE_OFF, so the
     * result is false. Battery-saving or device-only mode also return false. Before KitKat, any
     * non-empty allowed-providers string counts as enabled.
     */
    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(this.getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // Only high accuracy mode counts as enabled
            return locationMode != Settings.Secure.LOCATION_MODE_OFF && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        }
        return !TextUtils.isEmpty(Settings.Secure.getString(this.getContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
    }

    /**
     * Cannot be dismissed by tapping outside. Settings opens location settings with request 116,
     * and Cancel ends the location-button flow and drops the progress dialog.
     */
    private void showLocationAccuracyDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_alert_gps_low_accuracy_mode).cancelable(false)
                .negativeText(R.string.button_cancel).onNegative((dialog, which) -> onAccuracyCancelled(dialog, which))
                .positiveText(R.string.settings).onPositive((dialog, which) -> onAccuracySettings(dialog, which)).build().show();
    }

    private void onAccuracySettings(MaterialDialog dialog, DialogAction which) {
        // Request 116 is handled in onActivityResult: a GPS check, then location updates or an IP
        // lookup.
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 116);
    }

    private void onAccuracyCancelled(MaterialDialog dialog, DialogAction which) {
        // Cancelling ends the location-button flow, so a later task will not jump to pager item 1.
        this.fromSettingsRequest = false;
        dismissProgressDialog();
    }

    /**
     * BaseApplication.isActive is false here when the app comes back from onPause. In that case a
     * deferred network change is applied and, at most once a minute, the current page is
     * refreshed. For example, resuming 61 s after the last refresh calls updatePage and resets the
     * timer, while resuming after 30 s does not.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only starts the timer, so the first refresh can happen a minute later
        // at the earliest.
        if (lastResumeTime == 0){
            lastResumeTime = System.currentTimeMillis();
        }
        if(!BaseApplication.isActive()) {
            if(pendingNetworkChange){
                refreshAddressesOnNetwork();
            }
            if((System.currentTimeMillis() - lastResumeTime > 60*1000) && pagerAdapter != null) {
                lastResumeTime = System.currentTimeMillis();
                int currentPageIndex = viewPager.getCurrentItem();
                pagerAdapter.updatePage(currentPageIndex);
            }
        }
        // Marked active only after the checks above, so they still see the paused state.
        BaseApplication.markActive();
    }

    /**
     * Same online branch as networkReceiver, run when a change was deferred. pendingNetworkChange
     * is cleared only when the device is online; if still offline it stays set for the next
     * resume.
     */
    private void refreshAddressesOnNetwork() {
        boolean isOnline = false;
        try {
            isOnline = WeatherUtils.isNetworkConnected(this);
        } catch (Exception e) {
        }
        if (isOnline) {
            if ((alertDialog != null) && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
            if (ApplicationModules.getCurrentAddress(getContext()) == null && currentLocationEnabled) {
                requestLocationByIp(true);
            } else {
                ArrayList<Address> list = new ArrayList<>(ApplicationModules.getAddressList(getContext()));
                setAddresses(list);
            }
            pendingNetworkChange = false;
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with markActive in onResume. networkReceiver reads this state to decide whether
        // to defer.
        BaseApplication.markInactive();
    }

    @Override
    protected void onStop() {
        stopped = true;
        // Clears the lock-active flag when the screen leaves view; the back paths also clear it.
        WeatherUtils.setLockActive(this, false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // onError and onSuccess check this flag, so IP replies that arrive after destruction are
        // ignored.
        this.active = false;
        // Must match the four registerReceiver calls in onCreate.
        unregisterReceiver(this.locationReceiver);
        unregisterReceiver(this.localeReceiver);
        unregisterReceiver(networkReceiver);
        unregisterReceiver(this.lockReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Waits 5 seconds after each start before starting the foreground notification service.
        new Handler().postDelayed(() -> scheduleForegroundNotification(), 5000);
    }

    private void scheduleForegroundNotification() {
        startForegroundNotification();
    }

    /**
     * Starts the foreground notification service only when KEY_NOTIFICATION_ONGOING is on.
     */
    public void startForegroundNotification() {
        boolean enabled = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        if (enabled) {
            NotificationScheduler.startForegroundNotificationService(this);
        }
    }

    /**
     * When the locale changed while the activity was away, a new task is started with this
     * activity and this instance finishes, so every view is rebuilt with the new strings.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (this.localeChanged) {
            Intent activityIntent = new Intent(this, MainActivity.class);
            activityIntent.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            startActivity(activityIntent);
            finish();
            return;
        }
    }

    private void loadAds() {
        // Ads are requested only when AdHelper allows them and a network is present at this
        // moment.
        if (AdHelper.isAdEnabled(MainActivity.this) && UtilsLib.isNetworkConnect(getContext())) {
            new Thread(() -> loadAllBanners()).run();
        }
    }

    /**
     * Starts every ad slot at its first id (the retry-0 strings). Each slot retries on its own
     * from there.
     */
    private void loadAllBanners() {
        loadBannerAd(getString(R.string.banner_id_main));
        loadDialogBannerAd(getString(R.string.banner_medium_ad_dialog_retry_0));
        loadPageBannerAd(getString(R.string.banner_medium_ad_page_retry_0));
        loadGiftInterstitial(getString(R.string.inter_gift_retry0));
    }

    /**
     * Retry example: the main id fails, the count becomes 1 and retry_1 loads; if that fails it
     * becomes 2 and retry_2 loads; a third failure resets it to 0 and stops. A success also resets
     * it, then refreshes the pager and fragments so they pick up the banner.
     */
    private void loadBannerAd(String adsId) {
        if (AdHelper.isAdEnabled(MainActivity.this)) {
            AdsHolder.mainBannerAd = AdHelper.createBannerAd(getContext(), adsId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed view is hidden. Before the retry it is removed from its parent,
                    // because the next createBannerAd call replaces AdsHolder.mainBannerAd.
                    if (AdsHolder.mainBannerAd != null) {
                        AdsHolder.mainBannerAd.setVisibility(View.GONE);
                    }
                    DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAds: " + homeBannerRetryCount + "\n---");
                    if (homeBannerRetryCount < 2) {
                        if (AdsHolder.mainBannerAd != null && AdsHolder.mainBannerAd.getParent() != null) {
                            ((ViewGroup) AdsHolder.mainBannerAd.getParent()).removeView(AdsHolder.mainBannerAd);
                        }
                        homeBannerRetryCount++;
                        if (homeBannerRetryCount == 1) {
                            loadBannerAd(getString(R.string.banner_id_main_retry_1));
                        } else if (homeBannerRetryCount == 2) {
                            loadBannerAd(getString(R.string.banner_id_main_retry_2));
                        }
                    } else {
                        homeBannerRetryCount = 0;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    homeBannerRetryCount = 0;
                    if (AdsHolder.mainBannerAd != null) {
                        AdsHolder.mainBannerAd.setVisibility(View.VISIBLE);
                    }
                    // Pager pages and open fragments that were built before the banner existed
                    // rebuild their banner spots here.
                    refreshAfterAds();
                }
            });
        }
    }

    /**
     * Large banner kept in AdsHolder.dialogBannerAd. showExitDialog places it inside the exit
     * dialog. It uses the same three-id retry as the main banner.
     */
    private void loadDialogBannerAd(String adsId) {
        if (AdHelper.isAdEnabled(MainActivity.this) && UtilsLib.isNetworkConnect(getContext())) {
            AdsHolder.dialogBannerAd = AdHelper.createLargeBannerAd(getContext(), adsId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (AdsHolder.dialogBannerAd != null) {
                        AdsHolder.dialogBannerAd.setVisibility(View.GONE);
                    }
                    DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerDialogQuitApp: " + dialogBannerRetryCount + "\n---");
                    if (dialogBannerRetryCount < 2) {
                        if (AdsHolder.dialogBannerAd != null && AdsHolder.dialogBannerAd.getParent() != null) {
                            ((ViewGroup) AdsHolder.dialogBannerAd.getParent()).removeView(AdsHolder.dialogBannerAd);
                        }
                        dialogBannerRetryCount++;
                        if (dialogBannerRetryCount == 1) {
                            loadDialogBannerAd(getString(R.string.banner_medium_ad_dialog_retry_1));
                        } else if (dialogBannerRetryCount == 2) {
                            loadDialogBannerAd(getString(R.string.banner_medium_ad_dialog_retry_2));
                        }
                    } else {
                        dialogBannerRetryCount = 0;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    dialogBannerRetryCount = 0;
                    if (AdsHolder.dialogBannerAd != null) {
                        AdsHolder.dialogBannerAd.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Large banner kept in AdsHolder.pageBannerAd for use by the pager pages. It uses the same
     * three-id retry and count reset.
     */
    private void loadPageBannerAd(String adsId) {
        if (AdHelper.isAdEnabled(MainActivity.this) && UtilsLib.isNetworkConnect(getContext())) {
            AdsHolder.pageBannerAd = AdHelper.createLargeBannerAd(getContext(), adsId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (AdsHolder.pageBannerAd != null) {
                        AdsHolder.pageBannerAd.setVisibility(View.GONE);
                    }
                    DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAdsPage: " + pageBannerRetryCount + "\n---");
                    if (pageBannerRetryCount < 2) {
                        if (AdsHolder.pageBannerAd != null && AdsHolder.pageBannerAd.getParent() != null) {
                            ((ViewGroup) AdsHolder.pageBannerAd.getParent()).removeView(AdsHolder.pageBannerAd);
                        }

                        pageBannerRetryCount++;
                        if (pageBannerRetryCount == 1) {
                            loadPageBannerAd(getString(R.string.banner_medium_ad_page_retry_1));
                        } else if (pageBannerRetryCount == 2) {
                            loadPageBannerAd(getString(R.string.banner_medium_ad_page_retry_2));
                        }
                    } else {
                        pageBannerRetryCount = 0;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    pageBannerRetryCount = 0;
                    if (AdsHolder.pageBannerAd != null) {
                        AdsHolder.pageBannerAd.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void loadGiftInterstitial(String adsId) {
        // The gift button stays hidden from the start of each load, retries included, until onAdLoaded()
        // reports an ad.
        giftImage.setVisibility(View.GONE);
        if (AdHelper.isAdEnabled(MainActivity.this) && UtilsLib.isNetworkConnect(getContext())) {
            // PreferenceHelper.canShowAdsGift limits how often the gift ad may show, based on the
            // time saved in onAdOpened.
            if (!PreferenceHelper.canShowAdsGift(getContext())) {
                DebugLog.loge("RETURN when previous show Gift less than 2 minutes");
                return;
            }
            AdsHolder.giftAd = AdHelper.createInterstitialAd(getContext(), adsId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadInterstitialGift: " + giftRetryCount + "\n---");
                    if (giftRetryCount < 2) {
                        giftRetryCount++;
                        if (giftRetryCount == 1) {
                            loadGiftInterstitial(getString(R.string.inter_gift_retry1));
                        } else if (giftRetryCount == 2) {
                            loadGiftInterstitial(getString(R.string.inter_gift_retry2));
                        }
                    } else {
                        // After the third failure the gift ad is dropped, so showGiftInterstitial
                        // finds nothing to show.
                        AdsHolder.giftAd = null;
                        giftRetryCount = 0;
                        giftImage.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Saves the time the gift ad opened, which canShowAdsGift compares against.
                    PreferenceHelper.saveTimeShowAdsGift(getContext(), System.currentTimeMillis());
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLoaded() {
                    giftImage.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            });
        }
    }

    /**
     * Shows the gift interstitial only if it finished loading, then hides the gift button until a
     * new ad is loaded.
     */
    public void showGiftInterstitial() {
        if (AdHelper.isAdEnabled(MainActivity.this) && UtilsLib.isNetworkConnect(getContext())) {
            if (AdsHolder.giftAd != null && AdHelper.isAdEnabled(MainActivity.this) && AdsHolder.giftAd.isLoaded()) {
                AdsHolder.giftAd.show();
                giftImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up and mutes MobileAds, then requests the launch interstitial. In every path where no
     * ad will be requested (ads off, or shown too recently) the splash is hidden at once, without
     * waiting for the timeout.
     */
    private void loadOpenAppInterstitial(String adsId) {
        if (AdHelper.isAdEnabled(MainActivity.this)) {
            MobileAds.initialize(this);
            MobileAds.setAppMuted(true);
            // Returning here without hideSplash would leave the splash up until the 4500 ms
            // timeout.
            if (!PreferenceHelper.canShowAdsOPA(getContext())) {
                DebugLog.loge("RETURN when previous show OPA less than 10 minutes");
                hideSplash();
                return;
            }
            // openAppAdState is -1 before any request, 0 while requested but not shown, 1 when
            // shown over the splash and 2 when shown on back. onAdClosed() uses 1 and 2 to choose between
            // hideSplash and the exit dialog.
            openAppAdState = 0;
            openAppAd = AdHelper.createInterstitialAd(getContext(), adsId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadInterstitialOPA: " + openAppRetryCount + "\n---");
                    // Each ad slot tries up to three ids in turn. The counter goes 0, 1, 2 on
                    // successive onAdFailedToLoad(int) calls and returns to 0 after the third, so the next load
                    // starts from the first id again.
                    if (openAppRetryCount < 2) {
                        openAppRetryCount++;
                        if (openAppRetryCount == 1) {
                            loadOpenAppInterstitial(getString(R.string.interstitial_open_app_retry_1));
                        } else if (openAppRetryCount == 2) {
                            loadOpenAppInterstitial(getString(R.string.interstitial_open_app_retry_2));
                        }
                    } else {
                        // All three ids failed. The ad is dropped, and the splash ends now unless
                        // the timeout already ended it.
                        openAppAd = null;
                        openAppRetryCount = 0;
                        if (!splashDone) {
                            hideSplash();
                        }
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Saves the show time that canShowAdsOPA later checks.
                    PreferenceHelper.saveTimeShowAdsOPA(getContext(), System.currentTimeMillis());
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // An ad that arrives after the splash already closed is not shown. State 1
                    // makes onAdClosed() run hideSplash afterwards.
                    if (!splashDone) {
                        splashDone = true;
                        openAppAdState = 1;
                        openAppAd.show();
                        adDisplayed = true;
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // The ad object is single-use, so it is released once closed.
                    openAppAd = null;
                    if (openAppAdState == 1) {
                        hideSplash();
                    } else if (openAppAdState == 2) {
                        requestExit();
                    }
                }
            });
        } else {
            hideSplash();
        }
    }

    /**
     * Runs when the main banner loads. Each target is null-checked because fragments and the pager
     * may not exist yet.
     */
    private void refreshAfterAds() {
        if (pagerAdapter != null && viewPager != null) {
            pagerAdapter.refreshPage(viewPager.getCurrentItem());
        }
        if (weatherFragment != null) {
            weatherFragment.loadBanners();
        }
        if (hourlyFragment != null) {
            hourlyFragment.loadBanner();
        }
        if (dailyFragment != null) {
            dailyFragment.loadBanner();
        }
    }

    /**
     * splashDone is set before anything else so the timeout and a late ad see the splash as
     * finished. The permission and location flow always starts from here, so location work begins
     * only after the splash.
     */
    private void hideSplash() {
        splashDone = true;
        splashView.setVisibility(View.GONE);
        progressLoading.setVisibility(View.GONE);
        checkLocationPermissions();
    }

    /**
     * Paired with hideSplash. The delayed timeout ends the splash even if no ad ever responds.
     */
    private void showSplash() {
        splashView.setVisibility(View.VISIBLE);
        progressLoading.setVisibility(View.VISIBLE);
        splashDone = false;
        new Handler().postDelayed(() -> onSplashTimeout(), loadingDelayMs);
    }

    /**
     * Does nothing if an ad or hideSplash already ended the splash.
     */
    private void onSplashTimeout() {
        if (splashDone) {
            return;
        } else {
            hideSplash();
        }
    }

    /**
     * Checks only the GPS provider. Network-based location does not count.
     */
    public boolean isGpsEnabled() {
        return ((LocationManager) this.getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Settings opens location settings with request 116. Cancel after a location-button tap falls
     * back to an IP lookup; any other cancel still queues LocationService work. Tapping outside
     * cannot dismiss it.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                MainActivity.this.startActivityForResult(intent, 116);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (fromSettingsRequest) {
                    requestLocationByIp(true);
                } else {
                    LocationService.enqueueLocationWork(MainActivity.this, new Intent(MainActivity.this, LocationService.class));
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location and phone-state requests are handled. An empty result array counts as
        // a denial.
        if (requestCode != RuntimePermissions.REQUEST_LOCATION) {
            if (requestCode == PermissionHelper.REQUEST_PHONE_STATE) {
                boolean showRationale = true;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showRationale = false;
                }
                if (showRationale && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                }
            }
        } else if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // Permission granted but GPS off: the settings dialog is shown and the first-run flag
            // is cleared in preferences.
            if (!isGpsEnabled()) {
                showGpsSettingsDialog();
                PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
            } else {
                startLocationUpdates();
            }
        } else {
            // Denied, or an empty result: the location-button flow ends and the location comes
            // from the IP lookup instead.
            this.fromSettingsRequest = false;
            requestLocationByIp(true);
        }
    }

    /**
     * Returns false and does nothing while a network is connected. Otherwise it opens Wi-Fi
     * settings with request 115, which onActivityResult handles when the user returns.
     */
    public boolean openWifiSettingsIfOffline() {
        NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return false;
        }
        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 115);
        return true;
    }

    /**
     * Starts or stops ServiceLockScreen to match KEY_LOCK_SCREEN. Called from
     * checkLocationPermissions after the splash.
     */
    private void updateLockScreen() {
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockService();
        } else {
            stopLockService();
        }
    }

    /**
     * After starting the service, the phone-state permission is requested if missing.
     * onRequestPermissionsResult handles REQUEST_PHONE_STATE for it.
     */
    private void startLockService() {
        startService(new Intent(this, ServiceLockScreen.class));
        new Handler().postDelayed(() -> ensureLockService(), 0);
    }

    private void ensureLockService() {
        if (!PermissionHelper.getInstance().hasPhoneStatePermission(getContext())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(getContext());
        }
    }

    private void stopLockService() {
        stopService(new Intent(this, ServiceLockScreen.class));
    }

    /**
     * Any existing dialog is dismissed first, so at most one is tracked in loadingDialog. A
     * failure to show it, for example when the window is gone, is only logged.
     */
    private void showProgressDialog(String message) {
        try {
            dismissProgressDialog();
            this.loadingDialog = new ProgressDialog(this);
            this.loadingDialog.setMessage(message);
            this.loadingDialog.setCancelable(true);
            this.loadingDialog.setCanceledOnTouchOutside(true);
            this.loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds addressList from storage with the ad entry at the end. With current location on:
     * online and no saved geometry starts an IP lookup, and offline shows the network dialog.
     */
    private void refreshAddressList() {
        this.addressList.clear();
        this.addressList.addAll(ApplicationModules.getAddressList(getContext()));
        addAdItem(this.addressList);

        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (WeatherUtils.isNetworkConnected(this) && currentLocationEnabled) {
            Address curAddress = ApplicationModules.getCurrentAddress(getContext());
            if ((curAddress == null) || (curAddress.getGeometry() == null)) {
                requestLocationByIp(true);
            }
        } else if (currentLocationEnabled) {
            showNetworkErrorDialog();
        }
    }

    /**
     * Returns early while the detector is already locating, so lookups never overlap. Nothing
     * happens when offline or when current location is off. The reply arrives in onSuccess or
     * onError.
     */
    private void requestLocationByIp(boolean showProgress) {
        if (detector.isLocating()) {
            return;
        }
        if ((WeatherUtils.isNetworkConnected(this)) && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            DebugLog.loge("requestLocationIP");
            if (showProgress) {
                showProgressDialog(MainActivity.this.getString(R.string.alert_detecting_data));
            }
            detector.detectLocation(getContext());
        }
    }

    /**
     * Stored in alertDialog so that reconnect handlers can dismiss it. Settings opens Wi-Fi
     * settings only when still offline.
     */
    private void showNetworkErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.openWifiSettingsIfOffline();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.fromSettingsRequest = false;
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Builds a new adapter on every call. The indicator radius is 5 dp converted to pixels, for
     * example 15 px at density 3. With two or more entries item 1 is selected. The title comes
     * from entry 0, which exists because addAdItem always leaves at least the ad entry. Exceptions
     * leave the previous pager as it was.
     */
    private void setupViewPager() {
        try {
            pagerAdapter = new LocationPagerAdapter(getSupportFragmentManager(), addressList);
            viewPager.setAdapter(pagerAdapter);
            titlePageIndicator.setViewPager(this.viewPager);
            titlePageIndicator.setRadius(5 * this.getResources().getDisplayMetrics().density);
            pagerListener = new PagerIndicatorListener(this.viewPager, this.pagerAdapter, this.addressList);
            titlePageIndicator.setOnPageChangeListener(pagerListener);
            if (addressList.size() >= 2) {
                this.viewPager.setCurrentItem(1);
            }
            setTitleText(addressList.get(0).getFormatted_address());

            // With only one entry (the ad entry when no address is saved), page 0 is bound
            // directly.
            if (addressList.size() == 1){
                pagerAdapter.bindPage( 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Compares case-insensitively and uses the first match. List index i maps to pager item i + 1.
     * No match, or a null name (equalsIgnoreCase(null) is false), leaves the current page.
     */
    private void selectAddressByName(String formattedAddress) {
        try {
            if (viewPager == null) {
                return;
            }
            for (int i = 0; i < this.addressList.size(); i++) {
                if (this.addressList.get(i).getFormatted_address().equalsIgnoreCase(formattedAddress)) {
                    this.viewPager.setCurrentItem(i + 1);
                    return;
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * addAdItem runs before the null check. For a null argument it builds a local list, so a null
     * input leaves the pager unchanged.
     */
    public void setAddresses(ArrayList<Address> addresses) {
        addAdItem(addresses);
        if (addresses != null) {
            this.addressList.clear();
            this.addressList.addAll(addresses);
            setupViewPager();
            if (this.hasWidget) {
                selectAddressByName(this.widgetLocation);
            }
        }
    }

    /**
     * Reads the widget extras, looks up and wires the views, and sets up the drawer. The first
     * list load is posted so it runs after onCreate returns.
     */
    private void initViews() {
        boolean isCurrentAddress = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        this.widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        this.hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        this.viewPager = findViewById(R.id.pager);
        this.titlePageIndicator = findViewById(R.id.indicatorHome);
        // Runs after onCreate returns, by which time the splash and the other views exist.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAddressList();
                setupViewPager();
                if (hasWidget) {
                    selectAddressByName(widgetLocation);
                }
            }
        }, 0);

        splashView = findViewById(R.id.rl_splash);
        locationLayout = findViewById(R.id.llLocation);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        View drawerView = findViewById(R.id.navigation_drawer);
        optionHomeLayout = findViewById(R.id.rl_option_home);
        titleLayout = findViewById(R.id.llTitleToolbar);
        homeImage = findViewById(R.id.ivHome);
        locationImage = findViewById(R.id.ivLocation);
        giftImage = findViewById(R.id.iv_gift_home);
        lockImage = findViewById(R.id.iv_lock_home);
        lockHomeLayout = findViewById(R.id.ll_lock_home);
        lockHomeText = findViewById(R.id.tv_lock_home);
        toolbar = findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleView = toolbar.findViewById(R.id.tvTitle);
        // Placeholder title until setupViewPager sets the first address.
        titleView.setText(getString(R.string.txt_advertisement));
        titleView.setSelected(true);
        giftImage.setVisibility(View.GONE);

        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setSettingsListener(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        assert drawerView != null;
        // The drawer takes 80% of the screen width
        drawerView.getLayoutParams().width = width * 8 / 10;

        if (!isCurrentAddress) {
            locationImage.setVisibility(View.GONE);
        } else {
            locationImage.setVisibility(View.VISIBLE);
        }
        splashView.setVisibility(View.VISIBLE);
        navigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout, this.toolbar);
        // Must follow navigationDrawerFragment.setUp, which receives the same toolbar.
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // The pager stops taking clicks while the drawer is open and takes them again once it
        // closes.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                viewPager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
        });
        // The toolbar icon is routed to showPreviousScreen: it pops a fragment if any is stacked,
        // otherwise it toggles the drawer.
        toolbar.setNavigationOnClickListener((v) -> onMenuClicked(v));
        titleLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The title click does nothing while the drawer is open.
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    return;
                }
                if (WeatherUtils.isNetworkConnected(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    MainActivity.this.startActivityForResult(intent, 110);
                    // The drawer stays locked closed while MyLocationActivity is open.
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    MainActivity.this.showNetworkErrorDialog();
                }
            }
        });
        assert locationLayout != null;
        // locationImage starts the location-button flow, giftImage shows the gift ad, and
        // lockHomeLayout toggles the lock screen.
        locationImage.setOnClickListener((View v) -> onLocationButtonClicked(v));
        giftImage.setOnClickListener((View v) -> onGiftClicked(v));
        lockHomeLayout.setOnClickListener((View v) -> onLockClicked(v));
        refreshLockIcon();
    }

    /**
     * Pops a stacked fragment, otherwise opens or closes the drawer.
     */
    private void onMenuClicked(View v) {
        showPreviousScreen();
    }

    /**
     * Clears hasWidget so later rebuilds stop jumping to the widget address. Sets
     * fromSettingsRequest so the next list rebuild jumps to item 1 and a cancelled GPS dialog
     * falls back to IP.
     */
    private void onLocationButtonClicked(View v) {
        this.hasWidget = false;
        this.fromSettingsRequest = true;
        if (WeatherUtils.isNetworkConnected(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getContext())) {
                if (isGpsEnabled()) {
                    showProgressDialog(getString(R.string.alert_detecting_data));
                    startLocationUpdates();
                } else {
                    this.showGpsSettingsDialog();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getContext());
            }
        } else {
            this.showNetworkErrorDialog();
        }
    }

    /**
     * Offline taps open Wi-Fi settings instead of showing the ad.
     */
    private void onGiftClicked(View v) {
        if (WeatherUtils.isNetworkConnected(getContext())) {
            showGiftInterstitial();
        } else {
            openWifiSettingsIfOffline();
        }
    }

    /**
     * Turning the lock on requires the lock-screen permission. Without it,
     * WeatherUtils.requestLockScreenPermission is called and nothing else changes. Turning it off
     * goes through a confirmation dialog.
     */
    private void onLockClicked(View v) {
        lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
        AdsHolder.lockPending = false;
        if (!lockScreenOn) {
                if(WeatherUtils.hasLockScreenPermission(this)){
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                    lockImage.setImageResource(R.drawable.ic_lock_home);
                    lockListener.onLockStateChanged(true, "LOCK_HOME");
                    Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                    startLockService();
                } else {
                    WeatherUtils.requestLockScreenPermission(this);
                }
        } else {
            showLockOffDialog();
        }
    }

    public TextView getLockTextView(){
        return lockHomeText;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finishOnce();
        return super.onSupportNavigateUp();
    }

    /**
     * Turn off clears the preference and stops the service. Keep does nothing. The dialog cannot
     * be dismissed by tapping outside.
     */
    private void showLockOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), (dialog, which) -> onTurnOffLock(dialog, which));
        builder.setNegativeButton(getString(R.string.txt_keep), (dialog, which) -> keepLock(dialog, which));
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Handler for the Keep button. It leaves the lock on and changes nothing.
     */
    private static void keepLock(DialogInterface d, int id) {

    }

    /**
     * Saves the off state first so that lockReceiver and refreshLockIcon read the new value.
     */
    private void onTurnOffLock(DialogInterface dialog, int which) {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getContext());
        lockImage.setImageResource(R.drawable.ic_unlock_home);
        lockListener.onLockStateChanged(false, "LOCK_HOME");
        stopLockService();
    }

    /**
     * Sets the lock icon from KEY_LOCK_SCREEN. initViews calls it, and the 1102 result calls it
     * after any change.
     */
    private void refreshLockIcon() {
        lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());

        if (lockScreenOn) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * Toggles clicks on the location and title areas together.
     */
    public void setLocationClickable(boolean isClickable) {
        this.locationLayout.setClickable(isClickable);
        this.titleLayout.setClickable(isClickable);
    }

    public void setToolbarIcon(Drawable resId) {
        this.toolbar.setNavigationIcon(resId);
    }

    /**
     * The title is saved so the back paths can restore it after a fragment replaces it.
     */
    public void setTitleText(String s) {
        this.titleView.setText(s);
        showTitleMarquee();
        lastTitle = s;
    }

    /**
     * The title is ellipsized at once and becomes a marquee 3 seconds later. Earlier pending
     * switches are removed first, so with quick successive titles only the last one scrolls.
     */
    public void showTitleMarquee(){
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView.setSingleLine(true);
        this.titleView.setFocusable(true);
        if(uiHandler == null){
            uiHandler = new Handler();
        }
        uiHandler.removeCallbacks(marqueeRunnable);
        uiHandler.postDelayed(marqueeRunnable, 3000);
    }

    /**
     * Hides the pager, the location button and the options row while a fragment has the screen.
     * The back paths make the pager and options row visible again.
     */
    @TargetApi(16)
    public void setBackgroundAndHideViews(int backgroundResId) {
        homeImage.setBackgroundResource(backgroundResId);
        locationImage.setVisibility(View.GONE);
        this.viewPager.setVisibility(View.GONE);
        optionHomeLayout.setVisibility(View.GONE);
    }

    /**
     * Uses the saved header image, falling back to bg1 when none was set. The search-location
     * screen gets its own background.
     */
    public void setHeaderBackground(boolean useForSearchLocation) {
        if (!useForSearchLocation) {
            if (backgroundResId != 0) {
                homeImage.setBackgroundResource(backgroundResId);
            } else {
                homeImage.setBackgroundResource(R.drawable.bg1);
            }
        } else {
            homeImage.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    /**
     * With hasEnabled true, nobg is both shown and saved, so later restores use nobg rather than
     * bgResId.
     */
    public void setHeaderImage(int bgResId, boolean hasEnabled) {
        if (hasEnabled) {
            this.backgroundResId = R.drawable.nobg;
            homeImage.setImageResource(R.drawable.nobg);
        } else {
            this.backgroundResId = bgResId;
            homeImage.setImageResource(bgResId);
        }
    }

    /**
     * Handles the returns from Wi-Fi settings (115), MyLocationActivity (110), location settings
     * (116), the 1102 lock-permission request and RadarActivity (888). Several branches can run
     * for one return because each is a separate if.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isCurrentAddress = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (requestCode == 115) {
            Address currentAddress = ApplicationModules.getCurrentAddress(this);
            if (WeatherUtils.isNetworkConnected(this)) {
                if ((alertDialog != null) && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // After Wi-Fi comes back, the GPS dialog is offered only on the first run, with
                // location permission and current location on, and GPS off.
                if (RuntimePermissions.checkAccessLocationPermission(getContext()) && isCurrentAddress && !isGpsEnabled() && isFirstSettings) {
                    showGpsSettingsDialog();
                }
                // && binds tighter than ||, so the page is rebound when the current address has a
                // geometry, or when current location is off. Otherwise the location is fetched: by
                // GPS updates if the provider is on and permitted, else by IP.
                if (currentAddress != null && currentAddress.getGeometry() != null || !isCurrentAddress) {
                    if (pagerAdapter != null) {
                        pagerAdapter.bindPage(viewPager.getCurrentItem());
                    }
                } else if (WeatherUtils.isLocationProviderOn(getContext()) && RuntimePermissions.checkAccessLocationPermission(getContext())) {
                    startLocationUpdates();
                } else {
                    requestLocationByIp(true);
                }
            } else {
                showNetworkErrorDialog();
            }
        }
        // My places (110) returning unlocks the drawer that opening it locked closed.
        if (requestCode == 110) {
            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        // The list is rebuilt only when KEY_ADDRESS_LIST_BE_CHANGED is present,
        // and KEY_FORMATTED_ADDRESS then selects its page.
        if (resultCode == RESULT_OK && requestCode == 110) {
            updateLocationButton();
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddresses();
                setupViewPager();
            }
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                selectAddressByName(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
            }
        }
        // Returning from location settings: if GPS is now on, updates run with a progress dialog;
        // otherwise the IP lookup is used.
        if (requestCode == 116) {
            if (isGpsEnabled()) {
                showProgressDialog(getString(R.string.alert_detecting_data));
                startLocationUpdates();
            } else {
                requestLocationByIp(true);
            }
        }
        // Checks the lock-screen permission again. If it is granted, the lock is turned on as in
        // onLockClicked; if not, the listener is told the lock is off.
        if (requestCode == 1102) {
            if(!WeatherUtils.hasLockScreenPermission(this)){
                lockListener.onLockStateChanged(false, "LOCK_HOME");
            }else{
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                lockImage.setImageResource(R.drawable.ic_lock_home);
                lockListener.onLockStateChanged(true, "LOCK_HOME");
                Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockService();
            }
            refreshLockIcon();
        }

        // A radar return that names an address selects that page, after rebuilding the list when
        // the radar screen reports the list changed.
        if (resultCode == RESULT_OK && requestCode == 888 && data.getExtras() != null && data.getExtras().containsKey("ADDRESS_NAME")) {
            if (data.getExtras().containsKey("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddresses();
                setupViewPager();
            }
            selectAddressByName(data.getExtras().getString("ADDRESS_NAME"));
        }
    }

    /**
     * Rebuilds addressList from storage. If entry 0 is the current-location entry and has no
     * geometry yet, an IP lookup starts.
     */
    private void reloadAddresses() {
        this.addressList.clear();
        this.addressList.addAll(ApplicationModules.getAddressList(getContext()));
        addAdItem(this.addressList);
        if (!this.addressList.isEmpty() && this.addressList.get(0).isCurrentAddress && this.addressList.get(0).getGeometry() == null) {
            requestLocationByIp(true);
        }
    }

    /**
     * Dismisses and releases the loading dialog. A failure while dismissing, for example when the
     * window is gone, is only logged.
     */
    private void dismissProgressDialog() {
        try {
            if (this.loadingDialog != null) {
                if (this.loadingDialog.isShowing()) {
                    this.loadingDialog.dismiss();
                }
                this.loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback when the IP lookup fails: the address list saved in Preference is shown, or only
     * the ad entry when nothing is saved. Exceptions leave the pager as it was.
     */
    private void loadCachedAddresses() {
        try {
            dismissProgressDialog();
            ArrayList<Address> cachedAddresses = Preference.getAddressList(this);
            if (cachedAddresses != null) {
                this.addressList.clear();
                this.addressList.addAll(cachedAddresses);
            }
            addAdItem(this.addressList);
            setupViewPager();
        } catch (Exception e) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Network errors from the request layer end any "detecting" dialog.
        dismissProgressDialog();
    }

    /**
     * Handles a failed IP lookup only while the activity is alive. The cached list and the error
     * message appear only when no saved current address with a geometry exists, so a known
     * location is kept on screen.
     */
    @Override
    public void onError(RequestType tag, int statusCode, String message) {
        super.onError(tag, statusCode, message);
        if (tag.equals(RequestType.CURRENT_LOCATION_IP) && this.active) {
            dismissProgressDialog();
            Type addressType = new TypeToken<Address>() {
            }.getType();
            Address currentAddr = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", addressType, getContext());
            if (currentAddr == null || currentAddr.getGeometry() == null) {
                loadCachedAddresses();
                UtilsLib.showToast(this, message);
            }
        }
    }

    @Override
    public void onSuccess(RequestType tag, String response, String extraInfo) {
        super.onSuccess(tag, response, extraInfo);
        try {
            // Only an IP-location reply containing "country_code" is parsed. Any earlier parse
            // task is cancelled so only the newest reply is applied, and a null response throws
            // into the empty catch.
            if (tag.equals(RequestType.CURRENT_LOCATION_IP) && this.active && response.contains("country_code")) {
                // A valid IP reply reveals the location button even if current location was off.
                locationImage.setVisibility(View.VISIBLE);
                if (ipLocationTask != null) {
                    ipLocationTask.cancel(true);
                    ipLocationTask = null;
                }
                ipLocationTask = new CurrentLocationTask(response);
                ipLocationTask.execute("");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Parses the text to a JSON tree, then maps the tree to LocationNetwork. Malformed input
     * returns null, and resolveCurrentLocation's setters then throw into its own catch.
     */
    private LocationNetwork parseLocationJson(String json) {
        try {
            Gson gson = new Gson();
            JsonObject jsonTree = gson.fromJson(json, JsonObject.class);
            return gson.fromJson(jsonTree, new TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces whatever is in fragment_container. With addToBackStack the back key pops it again
     * through handleBackNavigation. A failed commit, for example after state was saved, is
     * ignored.
     */
    public void showFragment(androidx.fragment.app.Fragment fragment, boolean addToBackStack) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Reuses openAppAd for returns from fragments. The counter grows on every call, even with no
     * ad loaded: calls at counts 0, 3, 6 show, while 1, 2, 4 and 5 do not.
     */
    private void showInterstitialIfReady() {
        if (AdHelper.isAdEnabled(MainActivity.this)) {
            // Show on the first return and then on every third one
            if (adCount == 0 || (adCount % 3 == 0)) {
                if (openAppAd != null && openAppAd.isLoaded()) {
                        openAppAd.show();
                        adShown = true;
                    }
            }
            adCount++;
        }
    }

    /**
     * synchronized so that two back events cannot run handleBackNavigation at the same time.
     */
    @Override
    public synchronized void finishOnce() {
        handleBackNavigation();
    }

    /**
     * Order of handling: ignored while the loading overlay shows; then a fragment is popped and
     * the home screen restored; then an open drawer is closed; last come the launch ad, feedback
     * or the exit dialog.
     */
    public void handleBackNavigation() {
        try {
            if (this.progressLoading != null && this.progressLoading.getVisibility() == View.VISIBLE) {
                return;
            }
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                try {
                    // Clearing these references stops refreshAfterAds from reaching fragments that
                    // were popped.
                    weatherFragment = null;
                    hourlyFragment = null;
                    dailyFragment = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.viewPager.setVisibility(View.VISIBLE);
                optionHomeLayout.setVisibility(View.VISIBLE);
                showInterstitialIfReady();
                WeatherUtils.setLockActive(this, false);

                // The drawer is unlocked again after it was locked closed.
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                setHeaderBackground(false);
                setTitleText(this.lastTitle);
                setToolbarIcon(getResources().getDrawable(R.drawable.ic_menu));

                updateLocationButton();
                this.optionHomeLayout.setVisibility(View.VISIBLE);
                setLocationEnabled(false);
                if(pagerAdapter != null && viewPager != null) {
                    pagerAdapter.refreshPage(viewPager.getCurrentItem());
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else {
                // A launch ad that loaded but was never shown (state 0) is used on the first back
                // press instead. State 2 makes onAdClosed() open the exit dialog after it.
                if (openAppAd != null && openAppAdState == 0
                        && AdHelper.isAdEnabled(MainActivity.this)
                        && openAppAd.isLoaded()) {
                    openAppAdState = 2;
                    openAppAd.show();
                    return;
                }
                // When a feedback prompt opens instead of the exit dialog, polling waits for it
                // and then finishes the activity.
                boolean feedbackUp = FeedbackSender.requestFeedback(this, 1, AdsHolder.exitDialogId, getString(R.string.app_name));
                if (!feedbackUp) {
                    requestExit();
                } else {
                    scheduleExitCheck();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the 100 ms polling that exitCheckRunnable keeps up until feedback is done.
     */
    private void scheduleExitCheck() {
        handler.postDelayed(exitCheckRunnable, 100);
    }

    /**
     * Re-enables the title. The location button is shown and enabled only while current location
     * is on.
     */
    private void updateLocationButton() {
        this.titleLayout.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            locationImage.setEnabled(true);
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog's ad container gets AdsHolder.dialogBannerAd, the large banner loaded at startup.
     * Yes finishes after a short delay, and No only cancels the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.msg_exit_app);
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_exit_app_2, null);
        AdHelper.attachAdView(this, dialogLayout.findViewById(R.id.ll_ads_container_exit), AdsHolder.dialogBannerAd);
        builder.setView(dialogLayout);
        builder.setPositiveButton(R.string.btn_yes, (dialog, which) -> onExitConfirmed(dialog, which));
        builder.setNegativeButton(R.string.btn_no, (dialog, which) -> onExitCancelled(dialog, which));
        exitDialog = builder.create();
        exitDialog.show();
    }

    /**
     * The dialog is dismissed before finishing. The 150 ms delay in finishDelayed lets the
     * dismissal happen first.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        exitDialog.dismiss();
        finishDelayed();
    }

    /**
     * Cancelling only closes the dialog; the app keeps running.
     */
    private static void onExitCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Finishes the activity 150 ms later on the main thread.
     */
    private void finishDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 150);
    }

    /**
     * Unlike handleBackNavigation it shows no ads, and it restores backgroundResId. Because
     * popBackStack is asynchronous, the count read just after it still includes the popped entry.
     * For example, with 2 entries the count reads 2, so the back icon is kept.
     */
    public void showPreviousScreen() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                this.viewPager.setVisibility(View.VISIBLE);
                optionHomeLayout.setVisibility(View.VISIBLE);
                homeImage.setBackgroundResource(this.backgroundResId);
                WeatherUtils.setLockActive(this, false);
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setToolbarIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setHeaderBackground(false);
                    setToolbarIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateLocationButton();
                    setTitleText(this.lastTitle);
                    setLocationEnabled(false);
                    optionHomeLayout.setVisibility(View.VISIBLE);
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else {
                NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Item 0 opens MyLocationActivity with request 110 and locks the drawer closed; offline it
     * shows the network dialog instead. Item 1 jumps to pager item 1. Other positions do nothing.
     */
    @Override
    public void onDrawerItemSelected(int position) {
        switch (position) {
            case 0:
                if (WeatherUtils.isNetworkConnected(this)) {
                    startActivityForResult(new Intent(this, MyLocationActivity.class), 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    break;
                }
                showNetworkErrorDialog();
                break;
            case 1:
                this.viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * Same as drawer item 0 but without the network check. The 110 return unlocks the drawer.
     */
    public void openMyLocation() {
        startActivityForResult(new Intent(this, MyLocationActivity.class), 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * true makes both areas non-clickable; false makes them clickable.
     */
    public void setLocationEnabled(boolean isEnabled) {
        if (isEnabled) {
            this.locationLayout.setClickable(false);
            this.titleLayout.setClickable(false);
            return;
        }
        this.locationLayout.setClickable(true);
        this.titleLayout.setClickable(true);
    }

    // Moves the advertisement entry to the end of the list, adding one if missing
    private void addAdItem(ArrayList<Address> addresses) {
        Address adItem = null;

        try {
            if (addresses == null) {
                addresses = new ArrayList<>();
            }
            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                if (address.isAdView()) {
                    addresses.remove(i);
                    adItem = address;
                    break;
                }
            }
            if (adItem != null) {
                addresses.add(adItem);
            } else {
                adItem = new Address(getString(R.string.txt_advertisement), true);
                addresses.add(adItem);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Updates only the home lock icon. The preference and the service are handled by the caller.
     */
    @Override
    public void onLockStateChanged(boolean isLocked, String fromClass) {
        if(isLocked) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * Runs the city seeding on an I/O thread and takes the result on the main thread, where it is
     * ignored. Errors are only logged.
     */
    public void loadCities() {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> loadFamousCities(emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> ignoreResult((Boolean) result)
                , error -> logThrowable(error));
    }

    /**
     * Subscriber for the seeding result, which nothing uses.
     */
    private static void ignoreResult(Boolean result) {
    }

    /**
     * Logs the message of a seeding failure.
     */
    private static void logThrowable(Throwable t) {
        DebugLog.loge(t.getMessage());
    }

    /**
     * Reads the Famous_Cities asset and saves it only when no famous cities are stored, so it runs
     * once per empty store.
     */
    private void loadFamousCities(ObservableEmitter emitter) {
        try {
            List<FamousCity> famousCities = ApplicationModules.getInstance().getFamousCities(this);
            if (famousCities == null || famousCities.isEmpty()) {
                AddressStore.saveFamousCities(this, WeatherUtils.readAsset(this, "Famous_Cities"));
            }
            emitter.onNext(true);

        } catch (Exception ex) {
            ex.printStackTrace();
            emitter.onError(ex);
        }
        emitter.onComplete();
    }

    /**
     * Opens RadarActivity with request 888 for the current page's address and coordinates. An
     * address without a geometry is given (0, 0).
     */
    public void openRadar(){
        if(pagerAdapter != null) {
            try {
                // The adapter maps the pager item to an index in addressList.
                int realPosCurrentPage = pagerAdapter.getRealPosition(viewPager.getCurrentItem());
                String address = "";

                // An empty list is reloaded from storage first, so get(realPosCurrentPage) has
                // entries to read.
                if (addressList != null && addressList.size() == 0) {
                    List<Address> addresses = ApplicationModules.getAddressList(getContext());
                    addressList.clear();
                    addressList.addAll(addresses);
                    addAdItem(addressList);
                }

                Address place = addressList.get(realPosCurrentPage);
                if ((place == null) || ((place.getGeometry() == null) || (place.getGeometry().getLocation() == null))) {
                    //to avoid NullPointerException when we don't have Address here
                    if (place == null) {
                        place = new Address();
                    }
                    Location loc = new Location(0, 0);
                    place.setGeometry(new Geometry(loc));
                }
                try {
                    address = addressList.get(realPosCurrentPage).getFormatted_address();
                    // The last page or an ad page falls back to the first address
                    if (realPosCurrentPage == addressList.size() - 1 || (place.isAdView() && addressList.size() >= 2))
                    {
                        place = addressList.get(0);
                        address = addressList.get(0).getFormatted_address();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Intent intent = new Intent(getContext(), RadarActivity.class);
                intent.putExtra("ADDRESS_NAME", address);
                intent.putExtra("ADDRESS_LAT", place.getGeometry().getLocation().getLat());
                intent.putExtra("ADDRESS_LNG", place.getGeometry().getLocation().getLng());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 888);
            }catch (Exception ex){
                DebugLog.loge(ex);
            }
        }
    }

    /**
     * Reloads the saved addresses off the main thread and rebuilds the pager on it.
     * locationReceiver starts it and may cancel an older run.
     */
    private class LoadAddressesTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            // The list is read on the worker thread, and refreshUi puts it into addressList on
            // the main thread.
            return fetchAddresses(strings);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            refreshUi(success);
        }

        @Override
        protected void onPreExecute() {
            // A reload replaces any pending "detecting" dialog.
            dismissProgressDialog();
        }

        private List<Address> addresses;

        protected Boolean fetchAddresses(String... strings) {
            addresses = ApplicationModules.getAddressList(getContext());
            return true;
        }

        /**
         * Under syncLock, refills addressList, updates or builds the pager, makes the one jump to
         * item 1 after a location-button request, binds page 1 and sets the title from the visible
         * page.
         */
        protected void refreshUi(Boolean success) {
            synchronized (syncLock) {
                addressList.clear();
                addressList.addAll(addresses);
                addAdItem(addressList);
                if (pagerAdapter == null) {
                    setupViewPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                if (viewPager != null && addressList.size() >= 2 && fromSettingsRequest) {
                    fromSettingsRequest = false;
                    viewPager.setCurrentItem(1);
                }

                pagerAdapter.bindPage(1);
                setTitleText(addressList.get(pagerAdapter.getRealPosition(viewPager.getCurrentItem())).getFormatted_address());
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Turns an IP-location reply into the saved current address off the main thread, then rebuilds
     * the pager with the refreshed list.
     */
    private class CurrentLocationTask extends AsyncTask<String, Void, Boolean> {
        LocationNetwork ipLocation;
        String ipJson;

        @Override
        protected Boolean doInBackground(String... strings) {
            return resolveCurrentLocation(strings);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            applyCurrentLocation(success);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            publishNothingCurrent(values);
        }

        /**
         * Holds the raw reply text until the worker thread parses it.
         */
        CurrentLocationTask(String json) {
            ipJson = json;
        }

        private List<Address> addresses;

        /**
         * This runs on the AsyncTask worker thread and reads the new list there. onPostExecute
         * then puts it into addressList and updates the pager on the main thread.
         */
        protected Boolean resolveCurrentLocation(String... strings) {

            // May be null for malformed JSON. The getter calls below then throw into the catch.
            ipLocation = parseLocationJson(ipJson);
            Address address = ApplicationModules.getCurrentAddress(getContext());
            if (address == null) {
                address = new Address();
            }
            try {
                // The name is built as city, comma, country; for example "Lyon" and "France" give
                // "Lyon,France". The address is saved only if every step succeeds.
                address.setFormatted_address(ipLocation.getCity() + "," + ipLocation.getCountry());
                address.setGeometry(new Geometry(new Location(ipLocation.getLatitude(), ipLocation.getLongitude())));
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", getContext());
            }catch (Exception e){
                // On failure, a nameless address gets the generic current-location label; an
                // existing name is kept.
                if(address.getFormatted_address() == null || address.getFormatted_address().isEmpty()){
                    address.setFormatted_address(getString(R.string.txt_current_location));
                }
            }

            // Marks the current-location weather for update so it is fetched again for the new
            // position.
            PreferenceHelper.saveKeyWeatherDataCurAllChange(getContext(), ApplicationModules.IS_NEED_UPDATE_CURRENT);

            addresses = ApplicationModules.getAddressList(getContext());

            return true;
        }

        /**
         * The progress dialog is dismissed first. The list then follows the same steps as
         * LoadAddressesTask, and finally the widget's address is selected when the app was
         * launched from a widget.
         */
        protected void applyCurrentLocation(Boolean success) {
            dismissProgressDialog();
            synchronized (syncLock) {
                addressList.clear();
                addressList.addAll(addresses);
                addAdItem(addressList);
                if (pagerAdapter == null) {
                    setupViewPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                if (viewPager != null && addressList.size() >= 2 && fromSettingsRequest) {
                    // The flag is cleared after the one jump to item 1, so later refreshes keep
                    // the user's page.
                    fromSettingsRequest = false;
                    viewPager.setCurrentItem(1);
                }

                pagerAdapter.bindPage(1);
                setTitleText(addressList.get(pagerAdapter.getRealPosition(viewPager.getCurrentItem())).getFormatted_address());

                if (hasWidget) {
                    selectAddressByName(widgetLocation);
                }
            }

            // The country is stored only when the reply parsed.
            if (ipLocation != null) {
                AddressStore.saveCountry(MainActivity.this, ipLocation.getCountry());
            }
        }

        /**
         * Progress is never published, so this does nothing.
         */
        protected void publishNothingCurrent(Void... values) {
        }
    }
}
