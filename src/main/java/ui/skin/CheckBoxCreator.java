/*
 * Creates a CheckBox and, after the text styling, replaces its left compound drawable with the
 * skinned one named by android:drawableLeft.
 */
package ui.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import accounts.ui.resources.QihooStyleables;

public class CheckBoxCreator extends TextViewCreator {
    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new CheckBox(context, attrs);
    }

    @Override
    public void applyAttributes(View v, Context ctx, AttributeSet attributeSet) {
        super.applyAttributes(v, ctx, attributeSet);
        // Index 0 of this one-entry array is drawableLeft. Only its name is needed, so the array
        // is recycled before SkinUtils runs.
        TypedArray arr = ctx.obtainStyledAttributes(attributeSet, QihooStyleables.QihooAccountCheckBox);
        String name = readResourceName(ctx, arr, 0);
        arr.recycle();
        SkinUtils.applyCheckBoxDrawable(ctx, (CheckBox) v, name);
    }
}
