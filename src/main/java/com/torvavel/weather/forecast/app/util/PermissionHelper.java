/*
 * Checks and asks for READ_PHONE_STATE through the one shared instance that getInstance() returns.
 * A caller tests hasPhoneStatePermission first and, when it is false, calls
 * requestPhoneStatePermission. The answer then arrives in the activity's
 * onRequestPermissionsResult under REQUEST_PHONE_STATE.
 */
package com.torvavel.weather.forecast.app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** The phone-state permission, which tells the lock screen when a call is on. */
public class PermissionHelper {
    /** The request code MainActivity answers in onRequestPermissionsResult. */
    public static final int REQUEST_PHONE_STATE = 1010;
    private static final PermissionHelper INSTANCE = new PermissionHelper();

    public static PermissionHelper getInstance() {
        return INSTANCE;
    }

    public boolean hasPhoneStatePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPhoneStatePermission(Context context) {
        // The system prompt needs an Activity, so from any other context, such as a service, the
        // call does nothing and no answer ever comes.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
        }
    }
}
