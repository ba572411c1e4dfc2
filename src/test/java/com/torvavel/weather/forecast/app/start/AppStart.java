/*
 * Builds whichever activity the manifest's launch intent names and records it. If that screen has
 * a Done button, it clicks it, builds the activity the click asked for, lets it run and records
 * that screen too. write saves each screen's visible text, found by walking the view tree, and a
 * drawing of its decor view. GraphicsMode NATIVE makes Robolectric render real pixels for the PNG.
 */
package com.torvavel.weather.forecast.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dailyforecast.weather.R;
import com.torvavel.weather.forecast.app.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

/**
 * Starts the app as a tap on its icon does (README's start command): the server stand-in runs,
 * the launcher activity comes from the manifest, and each screen's visible text and a PNG of it
 * are written to target/start/. After the first-run screen it taps Done and shows the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestServer.ensureRunning();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is taken by name from the launch intent, so the test follows whichever
        // activity is the launcher; setup() drives it through create, start and resume until it is
        // visible.
        Activity first = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        write(first, "1-launch");
        View done = first.findViewById(R.id.tvDone);
        // Without a Done button only the launch screen is recorded.
        if (done == null) {
            return;
        }
        done.performClick();
        // Robolectric only records the started intent and does not launch it, so the next activity
        // is built from that intent here.
        Intent next = shadowOf(first).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // 100 rounds of 100 ms of looper time plus a 20 ms real sleep give about 10 s of
        // main-thread time and 2 s of wall time, so background loads can post their results.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        write(main, "2-main");
    }

    private static void write(Activity activity, String name) throws Exception {
        File dir = new File("target/start");
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            out.println(activity.getClass().getSimpleName());
            visibleText(root, out);
        }
        // A view not yet laid out has zero size, and createBitmap rejects zero, so each side is at
        // least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("wrote " + new File(dir, name + ".txt").getAbsolutePath() + " and .png");
    }

    /**
     * Walks depth-first in child order. isShown is false when the view or any ancestor is not
     * visible, so a hidden subtree is skipped whole.
     */
    private static void visibleText(View view, PrintWriter out) {
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews are left out, so the file lists only readable text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
