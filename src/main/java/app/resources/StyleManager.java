/*
 * Loads style definitions from the JSON array in "style.json" into a map keyed by each entry's id.
 * Lookups take an Android resource name, or resolve a resource id to one, and use only its entry
 * part as the key. The first getInstance call registers with AssetsReader, loads the styles, and
 * also makes StringResources load its locale. The styles reload when a "notify_style" broadcast
 * arrives.
 */
package app.resources;

import android.content.Context;
import android.text.TextUtils;

import app.resources.style.StyleItem;
import app.util.io.EncodingUtils;
import app.util.io.InputStreams;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;

public class StyleManager implements Observer {
    private static class StyleManagerHolder {
        private static final StyleManager INSTANCE = new StyleManager();
    }

    public static boolean debugEnabled = false;
    private Map<String, StyleItem> styles = new HashMap<>();

    private StyleManager() {
        AssetsReader.getInstance().addObserver(this);
        loadStyles();
        // This also forces StringResources into existence, so both singletons depend on
        // AssetsReader having been initialised first.
        StringResources.getInstance().updateLocale();
    }

    public static StyleManager getInstance() {
        return StyleManagerHolder.INSTANCE;
    }

    private void loadStyles() {
        try {
            String s = InputStreams.readString(AssetsReader.getInstance().openAsset("style.json"), EncodingUtils.toCharset(Charset.defaultCharset()));
            if (!TextUtils.isEmpty(s)) {
                parseStyles(s);
            } else {
                this.styles.clear();
            }
        } catch (Exception e) {
            this.styles.clear();
        }
    }

    private void parseStyles(String s) {
        // The map is cleared first. If parsing fails partway, the entries already added before the
        // bad element remain. An id that appears twice keeps the later entry.
        this.styles.clear();
        try {
            JSONArray arr = new JSONArray(s);
            for (int i = 0; i < arr.length(); i++) {
                StyleItem style = StyleItem.fromJson(arr.getJSONObject(i));
                this.styles.put(style.getId(), style);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    public static String getEntryName(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        // For "app:style/title" the split gives ["app:style", "title"] and the result is "title".
        // A name with no "/" is returned whole.
        String[] arr = s.split("/");
        if (arr.length <= 1) {
            return s;
        }
        return arr[1];
    }

    public StyleItem getStyle(Context c, int resId) {
        return getStyle(c.getResources().getResourceName(resId));
    }

    public StyleItem getStyle(String resName) {
        if (TextUtils.isEmpty(resName)) {
            return null;
        }
        String styleId = getEntryName(resName);
        StyleItem style = this.styles.get(styleId);
        // An unknown name yields a fresh item whose id is the full resource name and whose type
        // and value are unset. A non-empty name therefore never returns null, and callers should
        // check isEmpty.
        if (style == null) {
            style = new StyleItem();
            style.setId(resName);
        }
        return style;
    }

    @Override
    public void update(Observable o, Object arg) {
        if ("notify_style".equals(arg)) {
            loadStyles();
        }
    }
}
