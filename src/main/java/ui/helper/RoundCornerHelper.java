/*
 * Clips a ViewGroup's drawn content to a rounded rectangle or a circle, with an optional border,
 * and tests whether touches fall inside that shape. updateClipPath must run whenever the size
 * changes, to rebuild both the path and the touch region. draw is then called on a canvas the
 * caller has already saved, because draw ends with restore.
 */
package ui.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import account.ui.res.StyleableAttrs;

public class RoundCornerHelper {

    /**圆角大小*/
    private float[] cornerRadii = new float[8];
    /**画笔*/
    private Paint paint;
    /**裁剪路径*/
    private Path clipPath;
    /**圆角的画线宽度*/
    private int strokeWidth;
    /**圆角的画线颜色*/
    private int strokeColor;
    /**是否画成圆形*/
    private boolean circle;
    /**画成圆形时的偏移*/
    private int circleOffset = 10;
    /**
     * The shape area used by isTouchOutside. It stays empty until updateClipPath runs, so before
     * then every touch counts as outside.
     */
    private Region clipRegion;

    public RoundCornerHelper(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.RcLayout);
        circle = a.getBoolean(StyleableAttrs.RcLayout_isCircle, false);
        int cornerSize = a.getDimensionPixelSize(StyleableAttrs.RcLayout_corner, 0);
        int cornerTopLeft = a.getDimensionPixelSize(StyleableAttrs.RcLayout_cornerTopLeft, cornerSize);
        int cornerTopRight = a.getDimensionPixelSize(StyleableAttrs.RcLayout_cornerTopRight, cornerSize);
        int cornerBottomLeft = a.getDimensionPixelSize(StyleableAttrs.RcLayout_cornerBottomLeft, cornerSize);
        int cornerBottomRight = a.getDimensionPixelSize(StyleableAttrs.RcLayout_cornerBottomRight, cornerSize);
        a.recycle();
        setCornerRadii(cornerTopLeft, cornerTopRight, cornerBottomLeft, cornerBottomRight);
        clipPath = new Path();

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        clipRegion = new Region();
    }

    public void setCornerRadii(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        cornerRadii[0] = topLeft;
        cornerRadii[1] = topLeft;
        cornerRadii[2] = topRight;
        cornerRadii[3] = topRight;
        // Bottom-right is stored before bottom-left to follow the clockwise order of the radii
        // array, even though the parameters list bottom-left first.
        cornerRadii[4] = bottomRight;
        cornerRadii[5] = bottomRight;
        cornerRadii[6] = bottomLeft;
        cornerRadii[7] = bottomLeft;
    }

    /**
     * 按 clipPath 裁剪已绘制的内容并恢复画布
     *
     * @param canvas
     */
    public void draw(Canvas canvas) {
        if (strokeWidth > 0) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            // The stroke is centred on the path, and the DST_IN pass below erases whatever lies
            // outside it. Doubling the width therefore leaves a border of strokeWidth pixels
            // inside the shape.
            paint.setStrokeWidth(strokeWidth * 2);
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(clipPath, paint);
        }

        // DST_IN keeps existing pixels only where the opaque fill covers them, cutting away
        // everything outside the clip path.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(clipPath, paint);
        paint.setXfermode(null);
        canvas.restore();
    }

    /**
     * 更新裁剪路径
     *
     * @param viewGroup
     * @param w
     * @param h
     * @param top
     * @param left
     */
    public void updateClipPath(ViewGroup viewGroup, int w, int h, int top, int left) {
        RectF bounds = new RectF();
        bounds.left = viewGroup.getPaddingLeft();
        bounds.top = viewGroup.getPaddingTop();
        bounds.right = w - viewGroup.getPaddingRight();
        bounds.bottom = h - viewGroup.getPaddingBottom();

        clipPath.reset();
        if (circle) {
            // The radius is half the shorter side of the padded area. With a 200 by 100 view and
            // no padding, it is 50, centred at (100, 50). The centre uses w / 2 and h / 2 and
            // ignores padding.
            float radius = (bounds.width() >= bounds.height() ? bounds.height() : bounds.width()) / 2;
            PointF mCircleCenterPoint = new PointF(w / 2, h / 2);
            clipPath.addCircle(mCircleCenterPoint.x, mCircleCenterPoint.y, radius, Path.Direction.CW);
            clipPath.moveTo(-circleOffset, -circleOffset);
            clipPath.moveTo(w + circleOffset, h + circleOffset);
        } else {
            clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
        }

        // The region is limited to the padded bounds, so isTouchOutside reports touches in the
        // padding as outside.
        Region clip = new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        clipRegion.setPath(clipPath, clip);
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    public boolean isTouchOutside(MotionEvent event) {
        return !clipRegion.contains((int) event.getX(), (int) event.getY());
    }

}
