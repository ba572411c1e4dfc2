// Stand-in for Google Mobile Ads (ad services are not rebuilt): start-up calls that do nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }

    public static void setAppMuted(boolean muted) {
    }
}
