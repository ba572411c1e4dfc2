/*
 * Draws a rounded track with a round knob, and moves the knob with touch. A press on the knob, or
 * on the track to its left, starts a drag. Moves keep the knob inside the track. On release, a
 * knob within the last 5% of its travel snaps to the end and calls the listener; any other release
 * sends it back to the start. The knob is as wide as the view is high, so its travel is the width
 * minus the height.
 */
package com.torvavel.weather.forecast.app.weather.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slide-to-unlock bar: its knob follows the finger and, let go at the end, unlocks; let go
 * sooner, it goes back to the start.
 */
public class UnlockBar extends View {

    public interface OnUnlockListener {
        void onUnlock();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnUnlockListener listener;
    /**
     * Left edge of the knob in pixels, from 0 to the width minus the height. onDraw centers the
     * circle half a height to the right of it.
     */
    private float knobX;
    private boolean dragging;

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x66FFFFFF);
        knobPaint.setColor(Color.WHITE);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.listener = listener;
    }

    public void reset() {
        knobX = 0;
        dragging = false;
        invalidate();
    }

    private float knobSize() {
        return getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float end = getWidth() - knobSize();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Any press left of the knob's right edge counts. Returning false otherwise means
                // the rest of this gesture goes to the parent, not here.
                dragging = event.getX() <= knobX + knobSize();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Centers the knob under the finger, then clamps it. Example: width 500 and
                    // height 100 give end 400; a finger at 480 gives 430, clamped to 400.
                    knobX = Math.max(0, Math.min(end, event.getX() - knobSize() / 2));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                // Example: with end 400, knobX must be at least 380. The listener is called only
                // on the release of a drag, and the knob then stays at the end until reset.
                if (dragging && knobX >= end * 0.95f) {
                    knobX = end;
                    if (listener != null) {
                        listener.onUnlock();
                    }
                } else {
                    knobX = 0;
                }
                dragging = false;
                invalidate();
                return true;
            default:
                // Cancel and any other action put the knob back at the start and end the drag.
                reset();
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, trackPaint);
        // The knob's radius is 85% of half the height, so a rim of track shows around it.
        canvas.drawCircle(knobX + radius, radius, radius * 0.85f, knobPaint);
    }
}
