/*
 * Creates a RelativeLayout and applies only the skinned background from android:background.
 */
package ui.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class RelativeLayoutCreator extends ViewCreator {
    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new RelativeLayout(context, attrs);
    }

    @Override
    public void applyAttributes(View v, Context ctx, AttributeSet attributeSet) {
        applyBackground(v, ctx, attributeSet);
    }
}
