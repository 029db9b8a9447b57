/*
 * Creates an ImageView, applies the skinned background, then replaces its image when android:src
 * references a resource.
 */
package ui.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import accounts.ui.resources.QihooStyleables;

public class ImageViewCreator extends ViewCreator {
    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new ImageView(context, attrs);
    }

    @Override
    public void applyAttributes(View v, Context ctx, AttributeSet attrs) {
        applyBackground(v, ctx, attrs);
        TypedArray arr = ctx.obtainStyledAttributes(attrs, QihooStyleables.QihooAccountImageView);
        int id = readResourceId(ctx, arr, 0);
        arr.recycle();
        // readResourceId gives -1 when src is absent. Only real ids reach getDrawable, which
        // prefers a style override and otherwise uses the original drawable.
        if (id > 0) {
            ((ImageView) v).setImageDrawable(SkinUtils.getDrawable(ctx, id));
        }
    }
}
