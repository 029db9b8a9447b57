package ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.resources.StyleManager;
import app.resources.style.StyleItem;
import ui.skin.SkinUtils;

/**
 * LinearLayout that draws its divider drawable between visible children and reserves room for it
 * through child margins.
 */
public class DividerLinearLayout extends LinearLayout {

    private Drawable divider;
    private int dividerPadding;
    private int dividerWidth;
    private int dividerHeight;
    private int showDividers;

    public DividerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, DIVIDER_ATTRS);
        // Attribute indices follow the order of DIVIDER_ATTRS: 0 divider, 1 showDividers, 2
        // dividerPadding.
        showDividers = a.getInteger(1, SHOW_DIVIDER_NONE);
        dividerPadding = a.getDimensionPixelSize(2, 0);
        Drawable dr = null;
        int divider = a.getResourceId(0, -1);
        // A divider given as a resource is looked up as a skin style first; if no style matches,
        // no divider is set at all.
        if (divider != -1) {
            String resourceName = context.getResources().getResourceName(divider);
            StyleItem styleItem = StyleManager.getInstance().getStyle(resourceName);
            if (!TextUtils.isEmpty(resourceName) && styleItem != null) {
                dr = SkinUtils.getTintDrawable(context, styleItem);
                // Falls back to the plain attribute drawable when the skinned one cannot be built.
                if (dr == null) {
                    dr = a.getDrawable(0);
                }
                setDividerDrawable(dr);
            }

        } else {
            dr = a.getDrawable(0);
            setDividerDrawable(dr);
        }
        a.recycle();
    }

    private static final int[] DIVIDER_ATTRS = { android.R.attr.divider, android.R.attr.showDividers,
            android.R.attr.dividerPadding };

    /**
     * Overwrites the top margin (vertical) or left margin (horizontal) of each child that gets a
     * divider, discarding any margin set in layout.
     */
    private void addDividerMargins() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childIndex = indexOfChild(child);
            int orientation = getOrientation();
            LayoutParams params = (LayoutParams) child.getLayoutParams();

            if (hasDividerBeforeChild(childIndex)) {
                if (orientation == VERTICAL) {
                    params.topMargin = dividerHeight;
                } else {
                    params.leftMargin = dividerWidth;
                }
            } else if (orientation == VERTICAL) {
                if (params.topMargin == dividerHeight) {
                    params.topMargin = 0;
                }
            } else if (params.leftMargin == dividerWidth) {
                params.leftMargin = 0;
            }
        }
    }

    /**
     * Draws vertical dividers.
     */
    private void drawVerticalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            // GONE children get no divider, so hidden items leave no double lines.
            if (child == null || child.getVisibility() == View.GONE) {
                continue;
            }

            if (hasDividerBeforeChild(i)) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                final int left = child.getLeft() - lp.leftMargin;
                drawVerticalDivider(canvas, left);
            }
        }
    }

    /**
     * Determines whether a divider should be drawn before a child.
     *
     * @param childIndex
     *            Index of child.
     * @return True if a divider should be drawn above the child.
     */
    private boolean hasDividerBeforeChild(int childIndex) {
        boolean hasVisibleViewBefore = false;
        // Only SHOW_DIVIDER_MIDDLE is honoured; beginning and end dividers are never drawn.
        if (childIndex == 0 || childIndex == getChildCount()) {
            return false;
        } else if ((showDividers & SHOW_DIVIDER_MIDDLE) == 0) {
            return false;
        }

        // A divider appears only when at least one earlier child is not GONE.
        for (int i = childIndex - 1; i >= 0; i--) {
            if (getChildAt(i).getVisibility() != View.GONE) {
                hasVisibleViewBefore = true;
                break;
            }
        }
        return hasVisibleViewBefore;
    }

    /**
     * Draws horizontal dividers.
     *
     * @param canvas
     *            A canvas on which dividers will be drawn.
     */
    private void drawHorizontalDividers(Canvas canvas) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE) {
                continue;
            }

            if (hasDividerBeforeChild(i)) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // The divider fills the margin reserved above the child by addDividerMargins.
                final int top = child.getTop() - lp.topMargin;
                drawHorizontalDivider(canvas, top);
            }
        }
    }

    /**
     * Draws a horizontal divider at the given y-offset.
     *
     * @param canvas
     *            A canvas on which the divider will be drawn.
     * @param top
     *            y-offset at which the divider will be drawn.
     */
    private void drawHorizontalDivider(Canvas canvas, int top) {
        // The divider is inset by dividerPadding on both sides and spans dividerHeight.
        divider.setBounds(getPaddingLeft() + dividerPadding, top, getWidth() - getPaddingRight() - dividerPadding, top + dividerHeight);
        divider.draw(canvas);
    }

    /**
     * Draws a vertical divider at the given x-offset.
     *
     * @param canvas
     *            A canvas on which the divider will be drawn.
     * @param left
     *            x-offset at which the divider will be drawn.
     */
    public void drawVerticalDivider(Canvas canvas, int left) {
        divider.setBounds(left, getPaddingTop() + dividerPadding, left + dividerWidth, getHeight() - getPaddingBottom() - dividerPadding);
        divider.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (divider != null) {
            if (getOrientation() == VERTICAL) {
                drawHorizontalDividers(canvas);
            } else {
                drawVerticalDividers(canvas);
            }
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Margins must be set before measuring so the layout leaves space for the dividers.
        addDividerMargins();

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setDividerDrawable(Drawable divider) {
        // Skipping an identical drawable avoids a needless relayout.
        if (divider == this.divider) {
            return;
        }
        this.divider = divider;

        if (divider != null) {
            // The slot is the drawable's own thickness; dividerPadding insets its ends only.
            dividerWidth = divider.getIntrinsicWidth();
            dividerHeight = divider.getIntrinsicHeight();
        } else {
            dividerWidth = 0;
            dividerHeight = 0;
        }

        // Without a divider onDraw is skipped entirely.
        setWillNotDraw(divider == null);
        requestLayout();
    }

}
