/*
 * Creates a Button whose styling is exactly TextViewCreator's, since the override only calls
 * super.
 */
package ui.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class ButtonCreator extends TextViewCreator {
    @Override
    public View createView(Context ctx, AttributeSet attrs) {
        return new Button(ctx, attrs);
    }

    @Override
    public void applyAttributes(View v, Context ctx, AttributeSet attrs) {
        super.applyAttributes(v, ctx, attrs);
    }
}
