/*
 * Builds ad views and interstitials through one path that sets the unit, size and listener before
 * starting the load. attachAdView moves an existing banner between containers. Each create call
 * starts its own request; nothing is cached here.
 */
package com.torvavel.weather.forecast.app.util;

import android.content.Context;
import android.view.ViewGroup;

import com.dailyforecast.weather.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/** Builds the ads the screens show and puts a banner into its place. */
public class AdHelper {

    /** The app shows ads: it has no paid version that turns them off. */
    public static boolean isAdEnabled(Context context) {
        return true;
    }

    /**
     * Built on the application context, so the view holds the application rather than a screen's
     * context and can be moved between screens by attachAdView.
     */
    private static AdView createAdView(Context context, String adUnitId, AdSize size, AdListener listener) {
        AdView adView = new AdView(context.getApplicationContext());
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(size);
        adView.setAdListener(listener);
        // Loads right away; the listener is set before this line, so the load callbacks reach it.
        adView.loadAd(new AdRequest());
        return adView;
    }

    public static AdView createBannerAd(Context context, String adUnitId, AdListener listener) {
        return createAdView(context, adUnitId, AdSize.BANNER, listener);
    }

    /** A medium rectangle, for the dialogs and the pages. */
    public static AdView createLargeBannerAd(Context context, String adUnitId, AdListener listener) {
        return createAdView(context, adUnitId, AdSize.MEDIUM_RECTANGLE, listener);
    }

    public static AdView createDefaultBannerAd(Context context, AdListener listener) {
        // Uses the unit id from the banner_id_main string resource.
        return createBannerAd(context, context.getString(R.string.banner_id_main), listener);
    }

    public static InterstitialAd createInterstitialAd(Context context, String adUnitId, AdListener listener) {
        // Unlike banners, takes the given context as it is.
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(adUnitId);
        ad.setAdListener(listener);
        // Loading starts at creation, like the banners.
        ad.loadAd(new AdRequest());
        return ad;
    }

    /** Moves the shared banner from the screen that showed it last into this container. */
    public static void attachAdView(Context context, ViewGroup container, AdView adView) {
        // A missing container or banner is ignored, so callers may pass either before the layout
        // or the ad exists.
        if (container == null || adView == null) {
            return;
        }
        // A view can have only one parent, and addView throws IllegalStateException if it still
        // has one, so the banner is first detached from its old container.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Clears whatever the container held, so afterwards it holds only the banner.
        container.removeAllViews();
        container.addView(adView);
    }
}
