/*
 * Layout inflater factory that lets a wrapped factory create each view first, then restyles known
 * widget tags from the active skin. Creators are looked up by the exact tag string. Only the
 * eleven simple names registered in the constructor are skinned; fully qualified or custom tags
 * pass through untouched.
 */
package ui.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class SkinLayoutFactory implements LayoutInflater.Factory {
    private LayoutInflater.Factory delegate;
    private Map<String, ViewCreator> creatorsByName;

    public SkinLayoutFactory(LayoutInflater.Factory delegate) {
        this.delegate = delegate;
        this.creatorsByName = new HashMap();
        this.creatorsByName.put("RelativeLayout", new RelativeLayoutCreator());
        this.creatorsByName.put("LinearLayout", new LinearLayoutCreator());
        this.creatorsByName.put("TextView", new TextViewCreator());
        this.creatorsByName.put("Button", new ButtonCreator());
        this.creatorsByName.put("View", new PlainViewCreator());
        this.creatorsByName.put("CheckBox", new CheckBoxCreator());
        this.creatorsByName.put("ImageView", new ImageViewCreator());
        this.creatorsByName.put("ProgressBar", new ProgressBarCreator());
        this.creatorsByName.put("EditText", new EditTextCreator());
        this.creatorsByName.put("AutoCompleteTextView", new AutoCompleteCreator());
        this.creatorsByName.put("ListView", new ListViewCreator());
    }

    @Override
    public View onCreateView(String tag, Context ctx, AttributeSet attrs) {
        // A view from the delegate wins. A creator only builds one when there is no delegate or
        // the delegate returned null.
        View result = null;
        if (this.delegate != null) {
            result = this.delegate.onCreateView(tag, ctx, attrs);
        }
        ViewCreator creator = this.creatorsByName.get(tag);
        if (result == null && creator != null) {
            result = creator.createView(ctx, attrs);
        }
        // Styling runs on whichever view was produced, including the delegate's. If both gave
        // null, null is returned and LayoutInflater creates the view itself, unstyled.
        if (creator != null) {
            try {
                creator.applyAttributes(result, ctx, attrs);
            } catch (Exception e) {
                // skinning failures leave the view with its default look
            }
        }
        return result;
    }
}
