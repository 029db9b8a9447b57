/*
 * Maps LinearLayout tags to a DividerLinearLayout and applies only the skinned background.
 */
package ui.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ui.widget.DividerLinearLayout;

public class LinearLayoutCreator extends ViewCreator {
    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new DividerLinearLayout(context, attrs);
    }

    @Override
    public void applyAttributes(View v, Context ctx, AttributeSet attributeSet) {
        applyBackground(v, ctx, attributeSet);
    }
}
