/*
 * Shows a full-screen weather panel as window-manager overlays drawn above other apps, started as
 * a plain Service. onCreate inflates the layout and checks overlay permission. When permission is
 * granted, it adds the windows, shows the cached weather for the first saved address, and requests
 * fresh weather; the response replaces the display and is written back to the cache. The pager
 * adapter renders the pages and reports taps through onViewClick, and fully opening the swipe
 * layout calls dismiss. Without permission, the service opens the permission settings on the first
 * attempt; on later attempts it turns the lock-screen preference off, and in both cases it stops
 * itself.
 */
package com.torvavel.weather.forecast.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torvavel.weather.forecast.app.BaseApplication;
import com.torvavel.weather.forecast.app.MainActivity;
import com.torvavel.weather.forecast.app.adapters.LockScreenPagerAdapter;
import com.torvavel.weather.forecast.app.network.RequestCallback;
import com.torvavel.weather.forecast.app.network.RequestType;
import com.torvavel.weather.forecast.app.network.WeatherRequester;
import com.torvavel.weather.forecast.app.util.IntentHelper;
import com.torvavel.weather.forecast.app.util.NotificationPermissionChecker;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.torvavel.weather.forecast.app.util.IconUtils;
import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.Location.Address;
import com.torvavel.weather.forecast.app.models.weather.WeatherEntity;
import com.torvavel.weather.forecast.app.weather.listeners.DayClickListener;
import com.torvavel.weather.forecast.app.weather.indicator.CirclePageIndicatorLockScreen;
import com.torvavel.weather.forecast.app.weather.indicator.PageIndicatorListener;
import com.torvavel.weather.forecast.app.weather.kenburnsview.KenBurnsView;
import com.dailyforecast.weather.R;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;

import java.util.List;

public class LockScreen extends Service implements Response.ErrorListener, LockScreenPagerAdapter.PageListener,
        RequestCallback, DayClickListener, PageIndicatorListener {
    private View overlayView;
    private CirclePageIndicatorLockScreen pageIndicator;
    private ViewPager viewPager;
    private WindowManager windowManager;
    private Context context;
    private View contentView;
	/**
	 * Created once by showWeather and afterwards only refreshed; its time receiver is unregistered
	 * in onDestroy.
	 */
	private LockScreenPagerAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
    private SwipeLayout swipeLayout;
    /**
     * Starts with no geometry, so refreshWeather sends no request until the saved address list
     * supplies an entry.
     */
    private Address address = new Address();
    private WeatherEntity weatherEntity;
    private KenBurnsView backgroundView;
    private NotificationPermissionChecker notificationChecker;
    /**
     * Holds 1 once the overlay settings screen has been opened, which makes the next check without
     * permission give up instead of asking again.
     */
    private final String overlayFlagKey = "FLAG_GRANT_OVERLAY_PERMISSION";
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    private boolean isOverlayFlagSet() {
        int flag = SharedPreference.getInt(context, overlayFlagKey, 0);
        return (flag >= 1);
    }

    /**
     * Below API 23 it adds the views and returns true. On API 23 and up it adds the views if
     * overlay permission is held. Otherwise it returns false after either opening the settings
     * screen (first time) or disabling the lock-screen preference, stopping ServiceLockScreen and
     * broadcasting the unlock action (later times). onCreate stops the service on every false
     * result.
     */
    public boolean ensureOverlayPermission() {
        boolean isPermitted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!RuntimePermissions.checkOverlayPermission(this)) {
                boolean flag = isOverlayFlagSet();
                if (flag) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false,context);
                    boolean watcherRunning = WeatherUtils.isServiceRunning(context, ServiceLockScreen.class);
                    if (watcherRunning) {
                        context.stopService(new Intent(context,ServiceLockScreen.class));
                    }
                    Intent broadcastIntent = new Intent("com.dailyforecast.weather.unlock");
                    sendBroadcast(broadcastIntent);
                    isPermitted = false;
                } else {
                    // ask the user once to grant the overlay permission and remember that we asked
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    SharedPreference.setInt(context, overlayFlagKey, 1);
                    isPermitted = false;
                }
            } else {
                addOverlayViews();
            }
        } else {
            addOverlayViews();
        }
        return isPermitted;
    }

    public void addOverlayViews() {
        if (RuntimePermissions.checkOverlayPermission(this)) {
            try {
                // From API 26 an app's overlay windows must use TYPE_APPLICATION_OVERLAY.
                boolean appOverlay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
                // A zero-sized, non-focusable window that carries no content, registered alongside
                // the full-screen content window.
                final WindowManager.LayoutParams overlayLayoutParams = new WindowManager.LayoutParams(
                        0,
                        0,
                        appOverlay ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);

                // add overlay view to window
                ((WindowManager) (this.getSystemService(WINDOW_SERVICE)))
                        .addView(overlayView, overlayLayoutParams);
                // add content view to window
                final WindowManager.LayoutParams contentLayoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        appOverlay ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT);

                windowManager.addView(contentView, contentLayoutParams);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        notificationChecker = new NotificationPermissionChecker(context);
        overlayView = new View(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated before the permission check because addOverlayViews attaches
        // contentView.
        contentView = inflater.inflate(R.layout.activity_lock_screen, null);
        boolean isPermitted = ensureOverlayPermission();
        if (isPermitted) {
            // bindViews must run before showWeather and refreshWeather, which use the pager,
            // indicator and refresh layout it looks up.
            bindViews();
            List<Address> places = ApplicationModules.getAddressList(context);
            // The cache lookup uses the first saved address's coordinates; with no addresses or no
            // geometry, the panel is built with null weather.
            weatherEntity = places.isEmpty() || places.get(0).getGeometry() == null ? null : ApplicationModules.getInstance().getWeatherData(context,
                    WeatherUtils.buildLocationKey(places.get(0).getGeometry().getLocation().getLat(), places.get(0).getGeometry().getLocation().getLng()));
            showWeather(weatherEntity);
            refreshWeather();
            int apiVersion = Build.VERSION.SDK_INT;
            if (apiVersion >= Build.VERSION_CODES.HONEYCOMB && apiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else if (apiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // From Ice Cream Sandwich on, the navigation bar is hidden and the layout extends
                // behind the system bars.
                contentView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } else {
            stopSelf();
        }
    }

    private void bindViews() {
        swipeLayout = contentView.findViewById(R.id.view_main_lock_screen);
        refreshLayout = contentView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = contentView.findViewById(R.id.viewpager_lock_screen);
        backgroundView = contentView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = contentView.findViewById(R.id.indicator_lock);
        // Converts 5 dp to pixels for the indicator dot radius; for example, density 3.0 gives 15
        // px.
        final float density = LockScreen.this.getResources().getDisplayMetrics().density;

        pageIndicator.setRadius(5 * density);
        // The pull gesture is disabled, so the spinner appears only when refreshWeather sets it;
        // the listener covers a refresh triggered by the layout.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshWeather();
            }
        });
        pageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch stops taps on the indicator dots from changing the page.
                return true;
            }
        });
        swipeLeftToDismiss();
    }
    /**
     * On the first page the panel is dragged away from the left edge; onPageSelected switches to
     * the right edge on the second page, and other pages keep the last mode.
     */
    private void swipeLeftToDismiss(){
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }
    private void swipeRightToDismiss(){
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }
    @Override
    public void onSwipeBegin() {
        if (swipeLayout != null) {
            DebugLog.loge("");
            // Keeps the swipe layout's parents from taking over the drag once a swipe has started.
            swipeLayout.requestDisallowInterceptTouchEvent(true);
        }
    }
    private void onPageSelected() {
        if (viewPager.getCurrentItem() == 0) {
            swipeLeftToDismiss();
        } else if (viewPager.getCurrentItem() == 1) {
			swipeRightToDismiss();
        }
    }
    /**
     * The first saved address replaces the field; if the list is empty, the previous address is
     * kept. A request is sent only when that address has a location and the network is up. The
     * spinner is cleared by the response callbacks.
     */
    private void refreshWeather() {
        refreshLayout.setRefreshing(true);
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (addresses != null && !addresses.isEmpty()) {
            address = addresses.get(0);
        }
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();
            boolean isOnline = WeatherUtils.isNetworkConnected(this);
            if (!isOnline) {
                Toast.makeText(this, getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
            } else {
                new WeatherRequester(RequestType.LOCK_WEATHER, this).getWeatherData(lat, lng, 0);
            }
        }
    }
    /**
     * Every handled button ends the overlay, except the done button while the lock-screen
     * preference is still on. The camera button brings the app forward before stopping: it
     * launches the app if it is not running, or finishes the existing MainActivity and starts a
     * new task if the app is running but not active.
     */
    @Override
    public void onViewClick(View view, boolean yes) {
        switch (view.getId()) {

            case R.id.iv_camera_lock:
                boolean isRunning = WeatherUtils.isAppRunning(context, "com.dailyforecast.weather");
                if (!isRunning) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.dailyforecast.weather");
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);
                    }
                } else {
                    if (!BaseApplication.isActive()) {
                        MainActivity.getInstance().finish();
                        Intent mainIntent = new Intent(this, MainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainIntent);
                    }
                }
                stopSelf();
                onDestroy();
                break;


            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                IntentHelper.shareApp(context);
                break;

            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                WeatherUtils.rateApp(context);
                break;

            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;


            case R.id.tvDoneLock:

                // The done button dismisses only after the lock-screen preference has been
                // switched off, and then announces it with the unlock broadcast.
                boolean isShowLockScreen = preferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN",context);
                if (!isShowLockScreen) {
                    stopSelf();
                    onDestroy();
                    Intent broadcastIntent = new Intent("com.dailyforecast.weather.unlock");
                    sendBroadcast(broadcastIntent);

                }
                break;

            default:

                break;
        }
    }

    /**
     * Both windows are removed together; if they are not attached, the exception is printed and
     * shutdown continues.
     */
    @Override
    public void onDestroy() {
        try {
            if (contentView != null && windowManager != null) {
                windowManager.removeView(overlayView);
                windowManager.removeView(contentView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (adapter != null) {
            adapter.unregisterTimeReceiver();
        }
        super.onDestroy();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onSuccess(RequestType type, String response, String extraInfo) {

        if (type.equals(RequestType.LOCK_WEATHER)) {

            // The spinner stops before parsing, so an unparsable reply leaves the previous weather
            // on screen.
            refreshLayout.setRefreshing(false);
            weatherEntity = WeatherUtils.parseWeatherEntity(response);
            if (weatherEntity == null) {
                refreshLayout.setRefreshing(false);
                return;
            }
            weatherEntity.setUpdatedTime(System.currentTimeMillis());
            if (address != null) {
                weatherEntity.setAddressFormatted(address.getFormatted_address());
                double lat = address.getGeometry().getLocation().getLat();
                double lng = address.getGeometry().getLocation().getLng();
                // The cache key joins the raw doubles, for example 48.8566 and 2.3522 give
                // "48.8566,2.3522".
                String key = lat + "," + lng;
                ApplicationModules.getInstance().saveWeatherData(this, key, weatherEntity);
            }
            showWeather(weatherEntity);
            refreshLayout.setRefreshing(false);

        }
    }
    /**
     * The background image follows the current-conditions icon. The adapter is built on the first
     * call, with null data when no weather is known yet; every call then refreshes it with the
     * given entity and its address.
     */
    private void showWeather(WeatherEntity weatherEntity) {
        if (weatherEntity != null) {
            backgroundView.setImageResource(IconUtils.getBackgroundResource(weatherEntity.getCurrently().getIcon()));
            String address = weatherEntity.getAddressFormatted();
            if (adapter == null) {
                adapter = new LockScreenPagerAdapter(LockScreen.this, weatherEntity, address, LockScreen.this, this, LockScreen.this, notificationChecker, viewPager);
                viewPager.setAdapter(adapter);
                pageIndicator.setViewPager(viewPager);
            }
        } else {
            if (adapter == null) {
                adapter = new LockScreenPagerAdapter(LockScreen.this, null, null, LockScreen.this, this, LockScreen.this, notificationChecker, viewPager);
                viewPager.setAdapter(adapter);
                pageIndicator.setViewPager(viewPager);
            }
        }
        adapter.refresh(weatherEntity, weatherEntity == null ? null : weatherEntity.getAddressFormatted());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                LockScreen.this.onPageSelected();
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartClose(SwipeLayout swipeLayout) {

            }

            @Override
            public void onOpen(SwipeLayout swipeLayout) {
                // Fully opening the swipe layout ends the overlay.
                dismiss();
            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {
                viewPager.setAlpha(1.0f);
            }

            @Override
            public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {
                // fade the pages out as the layout is dragged away
                int maxSwiperDistance = 300;
                // Alpha falls linearly over 300 px of drag: offset 0 gives 1.0, 150 gives 0.5, and
                // 300 gives 0.
                viewPager.setAlpha((maxSwiperDistance - Math.abs(leftOffset)) / ((float) maxSwiperDistance));
            }

            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {
            }

            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float rightOffset, float leftOffset) {

            }
        });
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors only stop the spinner; the weather already shown stays in place.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(RequestType type, int errorCode, String message) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void disallowPagerIntercept() {
        // Lets a page's child view keep a horizontal drag instead of the pager claiming it.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void dismiss() {
        // Shared exit used by the swipe listener and, through the adapter's listener interface, by
        // the pages.
        stopSelf();
        onDestroy();

    }
}
