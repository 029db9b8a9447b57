/*
 * Creates a ListView and replaces its divider with the skinned drawable named by android:divider.
 * The list's background attribute is not read.
 */
package ui.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import accounts.ui.resources.QihooStyleables;

public class ListViewCreator extends ViewCreator {
    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    public void applyAttributes(View v, Context ctx, AttributeSet attributeSet) {
        TypedArray arr = ctx.obtainStyledAttributes(attributeSet, QihooStyleables.QihooAccountListView);
        String name = readResourceName(ctx, arr, 0);
        arr.recycle();
        // applyDivider keeps the inflated divider when the style's type is unknown or its drawable
        // fails to load.
        SkinUtils.applyDivider(ctx, (ListView) v, name);
    }
}
