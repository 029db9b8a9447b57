/*
 * Creates a ProgressBar and swaps its indeterminate drawable for the skinned one named by
 * android:indeterminateDrawable. The background is not skinned.
 */
package ui.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import accounts.ui.resources.QihooStyleables;

public class ProgressBarCreator extends ViewCreator {
    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new ProgressBar(context, attrs);
    }

    @Override
    public void applyAttributes(View v, Context ctx, AttributeSet attributeSet) {
        TypedArray arr = ctx.obtainStyledAttributes(attributeSet, QihooStyleables.QihooAccountProgressBar);
        String name = readResourceName(ctx, arr, 0);
        arr.recycle();
        // When the attribute is not a resource reference the name is null, and
        // applyIndeterminateDrawable then skips setting anything.
        SkinUtils.applyIndeterminateDrawable(ctx, (ProgressBar) v, name);
    }
}
