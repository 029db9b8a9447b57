/*
 * Tracks a vertical drag through two hooks that share downY and dragging. onInterceptTouchEvent
 * watches events bound for the children and takes over once the finger has moved down past the
 * touch slop; onTouchEvent then moves the first child down by the drag distance and reports that
 * distance as a fraction of the child's height. An up event with no drag is reported as an outside
 * click, and both up and cancel call reset.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the account panel: a downward drag moves the panel with the finger and reports how far
 * it went; a tap outside the panel's content is reported too. Letting go puts the panel back.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface OnSwipeBackListener {
        void onOutsideClick();

        void onSwipeScroll(float fraction, float offset);
    }

    private OnSwipeBackListener listener;
    /**
     * Pixels a move must exceed to count as a drag, already scaled for screen density.
     */
    private final int touchSlop;
    private float downY;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }

    /** Puts the panel back where it started. */
    public void reset() {
        dragging = false;
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationY(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop) {
            dragging = true;
        }
        // Returning true takes the rest of the gesture from the child; upward moves give a
        // negative difference and are never intercepted.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true here keeps the later events of this gesture coming to this view.
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0, so moving above the start leaves the panel in place. With a child
                // 400 px tall and the finger 100 px below downY, the translation is 100 and the
                // fraction 0.25.
                float offset = Math.max(0, ev.getY() - downY);
                if (offset > touchSlop) {
                    dragging = true;
                }
                if (getChildCount() > 0) {
                    View child = getChildAt(0);
                    child.setTranslationY(offset);
                    if (listener != null) {
                        // A height of 0, before layout, reports fraction 0 instead of dividing by
                        // zero.
                        listener.onSwipeScroll(child.getHeight() == 0 ? 0 : offset / child.getHeight(), offset);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that never passed the slop counts as a tap.
                if (!dragging && listener != null) {
                    listener.onOutsideClick();
                }
                reset();
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
