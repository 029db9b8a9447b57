/*
 * Creates an EditText and, on top of TextViewCreator's styling, applies the skinned hint color and
 * hint text.
 */
package ui.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import accounts.ui.resources.QihooStyleables;

public class EditTextCreator extends TextViewCreator {
    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new EditText(context, attrs);
    }

    @Override
    public void applyAttributes(View v, Context ctx, AttributeSet attrs) {
        super.applyAttributes(v, ctx, attrs);
        TypedArray arr = ctx.obtainStyledAttributes(attrs, QihooStyleables.QihooAccountTextView);
        // Index 1 is textColorHint and index 3 is hint. The id is read before recycle because the
        // array must not be used afterwards.
        SkinUtils.applyHintColor(ctx, (EditText) v, readResourceName(ctx, arr, 1));
        int id = readResourceId(ctx, arr, 3);
        arr.recycle();
        if (id > 0) {
            ((EditText) v).setHint(SkinUtils.getText(ctx, id));
        }
    }
}
