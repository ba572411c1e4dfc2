/*
 * Shows a radar map in a web view centred on coordinates from the starting intent, with a title
 * bar for the address and the chosen radar type, a drop-down type menu and a banner ad. Startup
 * reads the saved radar type, then the intent extras, then hands the address and coordinates to
 * RadarPresenter, whose callbacks come back through RadarView. The page is loaded by URL once in
 * onCreate; later type changes, reloads and location updates run JavaScript on the loaded page
 * instead. While a page loads, a progress overlay hides the web view until onPageFinished or a
 * 90-second timeout reveals it, with the shared handler and the pageLoaded flag coordinating the
 * two.
 */
package com.torvavel.weather.forecast.app.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torvavel.weather.forecast.app.activities.BaseActivity;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.models.AppSettings;
import com.torvavel.weather.forecast.app.models.radar.RadarType;
import com.torvavel.weather.forecast.app.radar.overlay.RadarMenuView;
import com.torvavel.weather.forecast.app.util.AdHelper;
import com.torvavel.weather.forecast.app.util.radar.RadarUtils;
import com.torvavel.weather.forecast.app.weather.AdsHolder;
import com.dailyforecast.weather.R;
import com.google.android.gms.ads.AdListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class RadarActivity extends BaseActivity implements RadarView {

    @BindView(R.id.btn_back_radar)
    LinearLayout btnBackRadar;
    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;
    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;
    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;
    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;
    @BindView(R.id.btn_drop_menu_radar)
    LinearLayout btnDropMenuRadar;
    @BindView(R.id.view_title_radar)
    LinearLayout viewTitleRadar;
    @BindView(R.id.web_view_radar)
    WebView webViewRadar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.btn_radar_reload)
    ImageView btnRadarReload;
    @BindView(R.id.btn_radar_gift)
    ImageView btnRadarGift;
    @BindView(R.id.fr_drop_menu_radar)
    FrameLayout frDropMenuRadar;
    @BindView(R.id.rl_content_radar)
    RelativeLayout rlContentRadar;
    @BindView(R.id.ll_ads_radar)
    LinearLayout llAdsRadar;
    /**
     * Mirrors whether the type menu is shown; toggleDropMenu flips it, and onRadarTypeSelected
     * resets it after a pick so the next tap opens the menu again.
     */
    private boolean menuOpen = false;
    /**
     * Reset on every page start and set on the first finish, so showContent is posted at most once
     * per load.
     */
    private boolean pageLoaded = false;
    private Context context;
    /**
     * Coordinates stay 0 when the intent has no ADDRESS_NAME; updateLocation overwrites them, so
     * onReload reuses the last position.
     */
    private double latitude = 0;
    private double longitude = 0;
    private RadarPresenter presenter;
    private RadarMenuView overlayMenu;
    private String addressName;
    /**
     * Current type key; it drives both the initial page URL and every later overlay script.
     */
    private String radarType = RadarUtils.defaultType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);
        context = this;

        // Must be read before loadRadarPage, which builds the URL from radarType; readIntentExtras
        // must likewise run before the presenter and the page load, which both use the
        // coordinates.
        radarType = PreferenceHelper.getRadarType(context);
        readIntentExtras();

        presenter = new RadarPresenter(context, addressName, latitude, longitude);
        presenter.setView(this);
        presenter.loadData();
        loadAds();
        loadRadarPage();
        tvTypeRadar.setText(RadarUtils.getTypeTitle(context, radarType));
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Coordinates are read only when ADDRESS_NAME is present; a missing lat or lng extra
            // defaults to 0.
            if (bundle.containsKey("ADDRESS_NAME")) {
                addressName = getIntent().getStringExtra("ADDRESS_NAME");
                latitude = getIntent().getDoubleExtra("ADDRESS_LAT", 0);
                longitude = getIntent().getDoubleExtra("ADDRESS_LNG", 0);
            }
        }
    }

    @Override
    public void onSettingsLoaded(AppSettings appSettings) {

    }

    @OnClick(R.id.btn_back_radar)
    void onBack() {
        onBackPressed();
    }

    private void toggleDropMenu() {
        // Only opening needs the network check; closing is always allowed, so an offline user can
        // still dismiss the menu.
        if (!menuOpen) {
            if (!UtilsLib.isNetworkConnect(context)) {
                UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                return;
            }
        }
        menuOpen = !menuOpen;
        if (menuOpen) {
            showDropMenu();
        } else {
            hideDropMenu();
        }
    }

    private void showDropMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);
        if (frDropMenuRadar != null) {
            // A new RadarMenuView is built on every open with this activity as its listener;
            // hideDropMenu removes it, so the container holds one at a time.
            overlayMenu = new RadarMenuView(getContext(), this);
            frDropMenuRadar.addView(overlayMenu);
        }

    }

    private void hideDropMenu() {
        // Removing all children discards the menu instance that showDropMenu added.
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btn_radar_reload)
    void onReload() {
        updateLocation(latitude, longitude);
    }

    @OnClick(R.id.btn_radar_gift)
    void onShowGift() {
    }

    @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
    void onShowMenuRadarOverlayType() {
        toggleDropMenu();
    }

    @Override
    public void onRadarTypeSelected(RadarType type) {
        // Cleared directly because the menu is closed here without going through toggleDropMenu.
        menuOpen = false;
        tvTypeRadar.setText(type.title);
        hideDropMenu();
        radarType = type.type;
        // Switches the layer on the loaded page by script instead of reloading the page.
        setOverlayLayer(type.type);
    }

    void setOverlayLayer(String layerName) {
        String overlay = RadarUtils.getOverlayLayer(layerName);
        // The overlay name goes between single quotes, so for a name x the script is
        // W.store.set('overlay', 'x'); the javascript: scheme runs it in the current page.
        String js = "W.store.set('overlay', '" + overlay + "')";
        webViewRadar.loadUrl("javascript:" + js);
        DebugLog.loge("changeLayer\n" + js);
        setOverlayMetric(layerName);
    }

    void setOverlayMetric(String layerName) {
        String metric = RadarUtils.getMetric(getContext(), layerName);
        // Types with no metric get an empty string and skip the setMetric script entirely.
        if (metric.isEmpty()) return;
        String overlay = RadarUtils.getOverlayLayer(layerName);
        String js = "W.overlays." + overlay + ".setMetric('" + metric + "')";
        webViewRadar.loadUrl("javascript:" + js);
        DebugLog.loge("changeMetric:\n" + js);
    }

    @Override
    public void showAddress(String address) {
        tvAddressRadar.setText(address);
        // Reads the type from preferences rather than the radarType field, so the two match only
        // until a type is picked in the menu.
        tvTypeRadar.setText(RadarUtils.getTypeTitle(context, PreferenceHelper.getRadarType(context)));
    }

    /**
     * Re-centres the map and re-applies the current overlay by script without reloading;
     * exceptions are printed, not rethrown.
     */
    public void updateLocation(double latitude, double longitude) {
        try {
            this.latitude = latitude;
            this.longitude = longitude;
            // Doubles use Java's default formatting, e.g. 48.85 and 2.35 give
            // W.maps.setView([48.85,2.35]).
            String js = "W.maps.setView([" + latitude + "," + longitude + "])";
            webViewRadar.loadUrl("javascript:" + js);
            setOverlayLayer(radarType);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadRadarPage() {
        String overlay = RadarUtils.getOverlayLayer(radarType);
        String extraParams = RadarUtils.getExtraParams(getContext(), radarType);
        // extraParams is appended as is after the overlay value; with no intent extras the URL
        // carries lat=0.0 and lng=0.0.
        String url = "http://maps.example/en/radar-mobile?lat=" + latitude + "&lng=" + longitude + "&overlay=" + overlay + extraParams;
        webViewRadar.getSettings().setJavaScriptEnabled(true);
        webViewRadar.loadUrl(url);
        webViewRadar.setBackgroundColor(Color.TRANSPARENT);
        webViewRadar.getSettings().setSupportZoom(true);
        webViewRadar.getSettings().setAllowContentAccess(true);
        try {
            webViewRadar.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    // Progress runs 0 to 100 and shows as, for example, "42%"; exceptions from the
                    // text view are ignored.
                    tvProgress.setText(String.format("%d%%", newProgress));
                } catch (Exception ignore) {
                }
            }
        });
        webViewRadar.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                super.onPageStarted(view, url, icon);
                // The web view stays hidden until this load finishes. The scheduled timeout limits
                // how long the progress overlay can stay up.
                webViewRadar.setVisibility(View.INVISIBLE);
                rlProgress.setVisibility(View.VISIBLE);
                pageLoaded = false;
                scheduleProgressTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // Creates the shared handler if no timeout was ever scheduled, then cancels
                    // any pending timeout so it cannot stop a page that has finished.
                    if (handler == null) {
                        handler = new Handler();
                    }
                    handler.removeCallbacks(hideProgressRunnable);
                } catch (Exception ignore) {
                }
                // Content is revealed on the first finish after each start. Later finishes of the
                // same load do not re-post showContent.
                if (!pageLoaded) {
                    pageLoaded = true;
                    // A zero delay runs showContent on a later turn of the handler's queue rather
                    // than inside this callback.
                    handler.postDelayed(this::showContent, 0);
                }
            }

            private void showContent() {
                // rlProgress is null once the bindings are cleared, which skips the reveal.
                if (rlProgress != null) {
                    rlProgress.setVisibility(View.GONE);
                    webViewRadar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // default handling cancels the load
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                DebugLog.loge("");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                DebugLog.loge("");
            }
        });
    }


    /**
     * How long the progress overlay may stay up: 90 seconds.
     */
    private static final long TIMEOUT_BEFORE_WEB_VIEW_RELOAD = 90 * 1000;
    /**
     * Shared by scheduleProgressTimeout and onPageFinished; created on first use with the looper
     * of the calling thread.
     */
    private Handler handler;
    /**
     * On timeout, stops the load, hides the progress overlay and shows what the web view has.
     */
    Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // webViewRadar becomes null after the bindings are cleared, and then the timeout does
            // nothing.
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
                webViewRadar.setVisibility(View.VISIBLE);
            }
        }
    };

    // Stops loading and hides the progress overlay if the page has not finished within the timeout.
    private void scheduleProgressTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        // Removing first keeps at most one timeout pending, so each page start restarts the full
        // 90 seconds.
        handler.removeCallbacks(hideProgressRunnable);
        handler.postDelayed(hideProgressRunnable, TIMEOUT_BEFORE_WEB_VIEW_RELOAD);
    }

    public void loadAds() {
        // Hidden before the early return, so the gift button stays hidden whether or not an ad
        // loads.
        btnRadarGift.setVisibility(View.GONE);
        if (!AdHelper.isAdEnabled(this) || !UtilsLib.isNetworkConnect(context)) return;
        // The banner goes into the static AdsHolder.adView slot; the listener reads that slot when
        // it fires, so it shows or hides whatever view is stored there at that moment.
        AdsHolder.adView = AdHelper.createDefaultBannerAd(getContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (AdsHolder.adView != null)
                    AdsHolder.adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (AdsHolder.adView != null)
                    AdsHolder.adView.setVisibility(View.VISIBLE);
            }
        });
        AdHelper.attachAdView(this, llAdsRadar, AdsHolder.adView);
    }

    @Override
    protected void onDestroy() {
        try {
            // Stops and releases the web view and its load timeout before super.onDestroy.
            // Exceptions are swallowed so teardown always reaches super.
            if (handler != null) {
                // Cancelling first keeps hideProgressRunnable from calling stopLoading on the web
                // view after it is destroyed.
                handler.removeCallbacks(hideProgressRunnable);
            }
            webViewRadar.stopLoading();
            presenter.detachView();
            webViewRadar.destroy();
        } catch (Exception ignore) {
        }
        super.onDestroy();
    }
}
