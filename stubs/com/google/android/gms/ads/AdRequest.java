// Stand-in for Google Mobile Ads (ad services are not rebuilt): an ad request.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    /** The error code an ad that can't be had reports. */
    public static final int ERROR_CODE_NO_FILL = 3;

    /** No ad is had: the listener is told so on the main thread. */
    void failLater(AdListener listener) {
        // Every load fails with no fill, unlike the library, which asks the ad server.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }
}
