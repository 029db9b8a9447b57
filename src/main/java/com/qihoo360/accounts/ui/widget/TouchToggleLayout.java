/*
 * FrameLayout that, while touch is disabled, intercepts every touch event so its children get
 * none; touch starts enabled.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchToggleLayout extends FrameLayout {
    private boolean mEnableTouch = true;
    
    public TouchToggleLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mEnableTouch) {
            return super.onInterceptTouchEvent(ev);
        }
        // Returning true takes the gesture away from the children and hands it to this layout's
        // own onTouchEvent.
        return true;
    }
    
    public void setEnableTouch(boolean enable) {
        mEnableTouch = enable;
    }
}
