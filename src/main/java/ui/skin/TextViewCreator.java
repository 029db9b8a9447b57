/*
 * Creates a TextView and applies skinned text color, background and text, in that order. The
 * Button, CheckBox and EditText creators build on this.
 */
package ui.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import accounts.ui.resources.QihooStyleables;

public class TextViewCreator extends ViewCreator {
    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new TextView(context, attrs);
    }

    @Override
    public void applyAttributes(View v, Context ctx, AttributeSet attrs) {
        TextView textView = (TextView) v;
        TypedArray arr = ctx.obtainStyledAttributes(attrs, QihooStyleables.QihooAccountTextView);
        SkinUtils.applyTextColor(ctx, textView, readResourceName(ctx, arr, 0));
        applyBackground(v, ctx, attrs);
        // Index 2 is android:text. When it references a string, SkinUtils.getText swaps in the
        // skin's string for that entry or falls back to the original.
        int id = readResourceId(ctx, arr, 2);
        arr.recycle();
        if (id > 0) {
            textView.setText(SkinUtils.getText(ctx, id));
        }
    }
}
