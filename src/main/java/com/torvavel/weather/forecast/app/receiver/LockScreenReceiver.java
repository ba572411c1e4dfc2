/*
 * Decides on each broadcast whether the lock-screen overlay service should run. When the
 * KEY_LOCK_SCREEN preference is off, it stops the lock services and returns. Otherwise it starts
 * the screen watcher after boot and reads the call state when the phone permission is granted. It
 * then always stops the overlay and restarts it only for a screen-on or boot broadcast with
 * network, no active call and at least one saved address.
 */
package com.torvavel.weather.forecast.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.torvavel.weather.forecast.app.database.ApplicationModules;
import com.torvavel.weather.forecast.app.database.PreferenceHelper;
import com.torvavel.weather.forecast.app.service.LockScreen;
import com.torvavel.weather.forecast.app.service.ServiceLockScreen;
import com.torvavel.weather.forecast.app.util.PermissionHelper;
import com.torvavel.weather.forecast.app.util.WeatherUtils;
import com.utility.DebugLog;

public class LockScreenReceiver extends BroadcastReceiver {

    /**
     * Call flags are kept on this instance; without the phone-state permission they are never
     * updated and stay false unless an earlier broadcast to the same instance set them.
     */
    public volatile boolean ringing = false;
    public volatile boolean offhook = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
            WeatherUtils.stopLockService(context);
            return;
        }
        String intentAction = intent.getAction();
        // After a boot the screen watcher starts too, so later screen-on broadcasts show the overlay.
        if (intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) {
            context.startService(new Intent(context, ServiceLockScreen.class));
        }
        if (PermissionHelper.getInstance().hasPhoneStatePermission(context)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (telephonyManager.getCallState()) {
                case TelephonyManager.CALL_STATE_IDLE:
                    DebugLog.loge("CALL_STATE_IDLE");
                    ringing = false;
                    offhook = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    DebugLog.loge("CALL_STATE_OFFHOOK");
                    ringing = false;
                    offhook = true;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    DebugLog.loge("CALL_STATE_RINGING");
                    // Ringing leaves offhook as it was, so ringing that follows an offhook state
                    // still counts as an active call.
                    ringing = true;
                    break;
            }
        }

        Intent lockScreen = new Intent(context, LockScreen.class);
        // Stopping first means a qualifying broadcast starts a new overlay instead of leaving an
        // old one running.
        context.stopService(lockScreen);

        // The lock screen is shown only when no call is active
        if (WeatherUtils.isNetworkConnected(context)
                && (intentAction.equals(Intent.ACTION_SCREEN_ON) || intentAction.equals(Intent.ACTION_BOOT_COMPLETED))
                && !offhook && !ringing
                && PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
            try {
                // With no saved address the overlay stays stopped, since it was already stopped
                // above.
                if (ApplicationModules.getAddressList(context).isEmpty())
                    return;
                context.startService(lockScreen);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        } else {
            WeatherUtils.stopLockService(context);
        }
    }
}
