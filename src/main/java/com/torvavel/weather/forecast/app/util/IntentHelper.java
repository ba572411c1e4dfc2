/*
 * Starts other apps through intents: a send chooser with the store link and a store search for the
 * developer's name. Both add FLAG_ACTIVITY_NEW_TASK, so any context can call them.
 */
package com.torvavel.weather.forecast.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dailyforecast.weather.R;

/** Intents to other apps: sharing this app and the maker's page in the app store. */
public class IntentHelper {

    public static void shareApp(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // Built from the package name, so the link follows the app's id.
        send.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        Intent chooser = Intent.createChooser(send, context.getString(R.string.share_app));
        // Needed when the context is not an activity; starting an activity from such a context
        // without it throws.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void openMoreApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pub:" + Uri.encode(context.getString(R.string.developer_name))));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
