/*
 * Handles the bare View tag: it creates a plain View and applies only the skinned background.
 */
package ui.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PlainViewCreator extends ViewCreator {
    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new View(context, attrs);
    }

    @Override
    public void applyAttributes(View v, Context ctx, AttributeSet attributeSet) {
        applyBackground(v, ctx, attributeSet);
    }
}
