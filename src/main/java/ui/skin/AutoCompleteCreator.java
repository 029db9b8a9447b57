/*
 * Creates an AutoCompleteTextView and reuses EditTextCreator's styling of text, hint, colors and
 * background.
 */
package ui.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;

public class AutoCompleteCreator extends EditTextCreator {
    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new AutoCompleteTextView(context, attrs);
    }
}
