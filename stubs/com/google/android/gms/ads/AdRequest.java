// Stand-in for Google Mobile Ads (ad services are not rebuilt): an ad request.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code an ad that can't be had reports. */
    public static final int ERROR_CODE_NO_FILL = 3;
}
