/*
 * Layout that clips its children to rounded corners or a circle through a RoundCornerHelper. The
 * setters update the helper and invalidate, onSizeChanged rebuilds the clip path for the new size,
 * and touches that the helper reports as outside the shape are not dispatched.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import ui.helper.RoundCornerHelper;

public class CircleLayout extends TouchToggleLayout {

    private RoundCornerHelper circleHelper;

    public CircleLayout(Context context) {
        super(context);
        // This is the only constructor, so the helper is always created with null attributes and
        // gets its shape only from the setters.
        initCircleHelper(context, null);

    }

    private void initCircleHelper(Context context, AttributeSet attrs) {
        circleHelper = new RoundCornerHelper(context, attrs);
    }

    public void setCircleRect(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        circleHelper.setCornerRadii(topLeft, topRight, bottomLeft, bottomRight);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            // up to API 27 the children are drawn into an offscreen layer and clipped by the helper
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                super.dispatchDraw(canvas);

            } else {
                // The layer spans the whole canvas, so the helper's draw after the children can
                // mask what they drew before restoreToCount composites it back.
                int saveCount = canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null, Canvas.ALL_SAVE_FLAG);
                super.dispatchDraw(canvas);
                circleHelper.draw(canvas);
                canvas.restoreToCount(saveCount);
            }
        } catch (Exception e) {

        }


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (circleHelper.isTouchOutside(event)) {
            // Returning false leaves the event unconsumed, so children never see it and parents
            // may handle it.
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circleHelper.updateClipPath(this, w, h, oldw, oldh);
    }

    public void setCircle(boolean b) {
        circleHelper.setCircle(b);
        invalidate();
    }
}
