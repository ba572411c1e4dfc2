// Stand-in for the maker's feedback library (com.tohsoft.lib), which no registry serves:
// composes the feedback e-mail and asks once for feedback before the app exits.
package com.tohsoft.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class FeedbackSender {
    private static final String PREFS = "com.tohsoft.lib.feedback";
    private static final String KEY_PROMPTS = "prompts_shown";
    private static boolean pending = false;

    public static boolean isPending() {
        return pending;
    }

    public static void setPending(boolean value) {
        pending = value;
    }

    /** Opens an e-mail to the address with the subject; the hint is the body's first line. */
    public static void sendFeedback(Context context, String email, String subject, String hint) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, hint + "\n\n");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Shows the feedback prompt while it has been shown fewer than maxPrompts times and answers
     * true; either answer ends it and marks the exit as pending. Otherwise answers false.
     */
    public static boolean requestFeedback(Activity activity, int maxPrompts, String email, String appName) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int shown = prefs.getInt(KEY_PROMPTS, 0);
        if (shown >= maxPrompts) {
            return false;
        }
        prefs.edit().putInt(KEY_PROMPTS, shown + 1).apply();
        new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage("Enjoying " + appName + "? Tell us what you think.")
                .setPositiveButton("Send feedback", (dialog, which) -> {
                    sendFeedback(activity, email, appName + " feedback", "");
                    pending = true;
                })
                .setNegativeButton("Exit", (dialog, which) -> pending = true)
                .setCancelable(false)
                .show();
        return true;
    }
}
