package ui.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import accounts.ui.resources.QihooStyleables;

/**
 * Only the divider is skinned, not the background.
 */
public class ListViewCreator extends ViewCreator {
    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    public void applyAttributes(View v, Context ctx, AttributeSet attributeSet) {
        // The divider comes from index 0 of QihooAccountListView.
        SkinUtils.applyDivider(ctx, (ListView) v, readResourceName(ctx, ctx.obtainStyledAttributes(attributeSet, QihooStyleables.QihooAccountListView), 0));
    }
}
