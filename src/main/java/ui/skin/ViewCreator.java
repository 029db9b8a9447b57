/*
 * Base for per-tag view builders: createView makes the widget, and applyAttributes restyles it
 * from the skin using the attribute readers here.
 */
package ui.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import accounts.ui.resources.QihooStyleables;

public abstract class ViewCreator {
    public abstract void applyAttributes(View view, Context context, AttributeSet attributeSet);

    public abstract View createView(Context context, AttributeSet attributeSet);

    protected void applyBackground(View v, Context ctx, AttributeSet attrs) {
        TypedArray arr = ctx.obtainStyledAttributes(attrs, QihooStyleables.QihooAccountView);
        String name = readResourceName(ctx, arr, 0);
        arr.recycle();
        SkinUtils.applyBackground(ctx, v, name);
    }

    /**
     * Returns the full resource name, such as "pkg:color/x", for a reference attribute. It returns
     * null when the attribute is absent or not a reference.
     */
    protected String readResourceName(Context ctx, TypedArray arr, int resAttr) {
        int id = arr.getResourceId(resAttr, -1);
        if (id != -1) {
            return ctx.getResources().getResourceName(id);
        }
        return null;
    }

    /**
     * Returns -1 when the attribute holds no resource, which is why callers test id > 0.
     */
    protected int readResourceId(Context ctx, TypedArray arr, int resAttr) {
        return arr.getResourceId(resAttr, -1);
    }
}
