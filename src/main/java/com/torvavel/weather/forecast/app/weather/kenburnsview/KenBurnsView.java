/*
 * Draws a center-cropped image scaled about its center. The factor rises from 1 to 1.15 and back
 * over every 20 seconds of uptime. Each draw schedules the next frame, so the image animates for
 * as long as it is drawn.
 */
package com.torvavel.weather.forecast.app.weather.kenburnsview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** A background picture that slowly zooms in and out while it is shown. */
public class KenBurnsView extends AppCompatImageView {
    private static final long PERIOD_MS = 20000;
    private static final float MAX_EXTRA_SCALE = 0.15f;

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double phase = (SystemClock.uptimeMillis() % PERIOD_MS) / (double) PERIOD_MS;
        // A cosine ease: phase 0 gives scale 1, phase 0.25 gives 1.075, and phase 0.5 gives 1.15.
        float scale = 1 + MAX_EXTRA_SCALE * (float) (1 - Math.cos(2 * Math.PI * phase)) / 2;
        canvas.save();
        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
        postInvalidateOnAnimation();
    }
}
