// Stand-in for daimajia's SwipeLayout (not served by any registry): a FrameLayout whose last child
// is the surface; dragging it sideways from an enabled edge opens it (past half its width) or
// closes it again, and reports each step to the SwipeListeners.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    public enum DragEdge {Left, Top, Right, Bottom}

    public enum ShowMode {PullOut}

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final Map<DragEdge, View> dragViews = new EnumMap<>(DragEdge.class);
    private final Map<DragEdge, Boolean> enabled = new EnumMap<>(DragEdge.class);
    private final int touchSlop;
    private float downX;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        for (DragEdge edge : DragEdge.values()) {
            enabled.put(edge, true);
        }
    }

    /**
     * The mode is ignored in this stub; in the library it sets how the hidden view is revealed as
     * the surface moves.
     */
    public void setShowMode(ShowMode mode) {
    }

    public void addDrag(DragEdge edge, View child) {
        dragViews.put(edge, child);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void setLeftSwipeEnabled(boolean value) {
        enabled.put(DragEdge.Left, value);
    }

    public void setRightSwipeEnabled(boolean value) {
        enabled.put(DragEdge.Right, value);
    }

    public void setTopSwipeEnabled(boolean value) {
        enabled.put(DragEdge.Top, value);
    }

    public void setBottomSwipeEnabled(boolean value) {
        enabled.put(DragEdge.Bottom, value);
    }

    private View surface() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /** A drag to the right reveals the Left edge's view, a drag to the left the Right edge's. */
    private boolean allowed(float dx) {
        // Only sideways drags are read in this stub, so the Top and Bottom settings never take
        // effect, unlike the library, which also drags vertically.
        DragEdge edge = dx > 0 ? DragEdge.Left : DragEdge.Right;
        return dx != 0 && enabled.get(edge) && dragViews.containsKey(edge);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop && allowed(dx)) {
                startDrag();
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = surface();
        if (surface == null) {
            return false;
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop && allowed(dx)) {
                    startDrag();
                }
                if (dragging && allowed(dx)) {
                    surface.setTranslationX(dx);
                    for (SwipeListener l : new ArrayList<>(listeners)) {
                        l.onUpdate(this, (int) dx, 0);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    for (SwipeListener l : new ArrayList<>(listeners)) {
                        l.onHandRelease(this, dx, 0);
                    }
                    settle(Math.abs(surface.getTranslationX()) > getWidth() / 2f);
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag() {
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        for (SwipeListener l : new ArrayList<>(listeners)) {
            l.onStartOpen(this);
        }
    }

    /**
     * Snaps straight to open or closed with no animation, unlike the library, which slides the
     * surface into place.
     */
    private void settle(boolean opening) {
        View surface = surface();
        if (opening) {
            surface.setTranslationX(Math.signum(surface.getTranslationX()) * getWidth());
            for (SwipeListener l : new ArrayList<>(listeners)) {
                l.onOpen(this);
            }
        } else {
            for (SwipeListener l : new ArrayList<>(listeners)) {
                l.onStartClose(this);
            }
            surface.setTranslationX(0);
            for (SwipeListener l : new ArrayList<>(listeners)) {
                l.onClose(this);
            }
        }
    }
}
