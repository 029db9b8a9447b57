/*
 * Resolves skin overrides for colors, drawables and strings and applies them to views. Each
 * applier looks up a StyleItem by resource name in StyleManager and branches on its type: color,
 * tint_drawable, selector or drawable. It then builds a color or Drawable from the item's id and
 * value. Strings come from StringResources, keyed by resource entry name, and fall back to the
 * app's own resource.
 */
package ui.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.FilterStateListDrawable;
import app.resources.StringResources;
import app.resources.StyleManager;
import app.resources.style.StyleItem;

public class SkinUtils {
    /**
     * Returns the item's value parsed by Color.parseColor, such as "#3366FF". Otherwise it returns
     * the resource color, using the theme-less two-argument getColor on API 23 and up.
     */
    public static int getColor(Context context, int resId) {
        StyleItem item = StyleManager.getInstance().getStyle(context, resId);
        if (!TextUtils.isEmpty(item.getValue())) {
            return Color.parseColor(item.getValue());
        }
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getResources().getColor(resId, null);
        }
        return context.getResources().getColor(resId);
    }

    /**
     * Like getColor, but the fallback resolves the item's id as a color entry name in the app
     * package.
     */
    public static int getColorFromAttr(Context context, StyleItem item) {
        if (!TextUtils.isEmpty(item.getValue())) {
            return Color.parseColor(item.getValue());
        }
        Resources res = context.getResources();
        int id = res.getIdentifier(item.getId(), "color", context.getPackageName());
        if (Build.VERSION.SDK_INT >= 23) {
            return res.getColor(id, null);
        }
        return res.getColor(id);
    }

    /**
     * An empty color gives the plain drawable. Otherwise a two-state drawable is built. The
     * pressed entry is 0.1 darker in HSV value, so "#3366FF" (value 1.0) presses at 0.9. The
     * wildcard entry matches any state, so it is added after the pressed one. It uses a new
     * drawable from the constant state so the two entries do not share one instance.
     */
    public static Drawable getTintedDrawable(Context ctx, int drawableId, String color) {
        if (TextUtils.isEmpty(color)) {
            return ctx.getResources().getDrawable(drawableId);
        }
        int[] PRESSED_STATE_SET = {16842919};
        FilterStateListDrawable stateListDrawable = new FilterStateListDrawable();
        Drawable drawable = ctx.getResources().getDrawable(drawableId);
        int clr = Color.parseColor(color);
        // the pressed state uses a slightly darker shade of the color
        float[] hsv = new float[3];
        Color.colorToHSV(clr, hsv);
        hsv[2] = hsv[2] - 0.1f;
        int pressedClr = Color.HSVToColor(hsv);
        stateListDrawable.addStateWithFilter(PRESSED_STATE_SET, drawable, new PorterDuffColorFilter(pressedClr, PorterDuff.Mode.SRC_ATOP));
        stateListDrawable.addStateWithFilter(StateSet.WILD_CARD, drawable.getConstantState().newDrawable(), new PorterDuffColorFilter(clr, PorterDuff.Mode.SRC_ATOP));
        return stateListDrawable;
    }

    /**
     * Keys the lookup on the entry name. Any exception from the lookup is swallowed, and a null or
     * empty result falls back to the app string.
     */
    public static String getText(Context ctx, int resId) {
        String key = StyleManager.getEntryName(ctx.getResources().getResourceName(resId));
        // "%EMPTY%" marks a text that is deliberately blank
        String text = null;
        try {
            StyleManager.getInstance();
            text = StringResources.getInstance().getString(key);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(text)) {
            return ctx.getString(resId);
        }
        return "%EMPTY%".equals(text) ? "" : text;
    }

    /**
     * Returns the drawable id named by the style's value, or resId when there is no style or
     * value. getIdentifier yields 0 when no drawable has that name.
     */
    public static int getDrawableId(Context ctx, int resId) {
        String key = StyleManager.getEntryName(ctx.getResources().getResourceName(resId));
        StyleItem item = StyleManager.getInstance().getStyle(key);
        String value = item == null ? null : item.getValue();
        if (item != null && !TextUtils.isEmpty(value)) {
            return ctx.getResources().getIdentifier(value, "drawable", ctx.getPackageName());
        }
        return resId;
    }

    /**
     * Passes the full resource name, as readResourceName produces. getText and getDrawable key on
     * the entry name only.
     */
    public static void applyBackgroundById(Context ctx, View v, int id) {
        applyBackground(ctx, v, ctx.getResources().getResourceName(id));
    }

    /**
     * A color item sets a solid color, and tint_drawable and selector items set built drawables. A
     * drawable item applies only when its value, ignoring case, differs from its id. An unknown
     * type or a drawable that fails to load leaves the background as inflated. setBackground
     * exists from API 16, hence the older call.
     */
    public static void applyBackground(Context ctx, View v, String id) {
        Drawable tmp;
        StyleItem item = StyleManager.getInstance().getStyle(id);
        if (item != null) {
            if ("color".equalsIgnoreCase(item.getType())) {
                v.setBackgroundColor(getColorFromAttr(ctx, item));
            } else if ("tint_drawable".equalsIgnoreCase(item.getType())) {
                tmp = getTintDrawable(ctx, item);
                if (Build.VERSION.SDK_INT >= 16) {
                    v.setBackground(tmp);
                } else {
                    v.setBackgroundDrawable(tmp);
                }
            } else if ("selector".equalsIgnoreCase(item.getType())) {
                tmp = getSelectorDrawable(ctx, item);
                if (Build.VERSION.SDK_INT >= 16) {
                    v.setBackground(tmp);
                } else {
                    v.setBackgroundDrawable(tmp);
                }
            } else if ("drawable".equalsIgnoreCase(item.getType()) && !item.getValue().equalsIgnoreCase(item.getId())) {
                tmp = loadDrawable(ctx, item);
                if (tmp != null) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        v.setBackground(tmp);
                    } else {
                        v.setBackgroundDrawable(tmp);
                    }
                }
            }
        }
    }

    public static void applyTextColor(Context ctx, TextView v, String id) {
        StyleItem item = StyleManager.getInstance().getStyle(id);
        // Does nothing for a missing item or an empty name.
        if (item != null && !TextUtils.isEmpty(id)) {
            v.setTextColor(getColorFromAttr(ctx, item));
        }
    }

    public static void applyCheckBoxDrawable(Context ctx, CheckBox checkBox, String id) {
        StyleItem item = StyleManager.getInstance().getStyle(id);
        if (item != null) {
            Drawable tmp = null;
            // Unlike the other appliers, this matches the type case-sensitively. A drawable that
            // cannot be loaded gives null, which leaves the check box without one.
            if (item.getType().equals("drawable")) {
                tmp = loadDrawable(ctx, item);
                if (tmp != null) {
                    // setCompoundDrawables draws using the drawable's bounds, so they are set to
                    // its intrinsic size first.
                    tmp.setBounds(0, 0, tmp.getIntrinsicWidth(), tmp.getIntrinsicHeight());
                }
            } else {
                tmp = getTintDrawable(ctx, item);
            }
            checkBox.setCompoundDrawables(tmp, null, null, null);
        }
    }

    public static void applyHintColor(Context ctx, EditText v, String id) {
        StyleItem item = StyleManager.getInstance().getStyle(id);
        if (item != null && !TextUtils.isEmpty(id)) {
            v.setHintTextColor(getColorFromAttr(ctx, item));
        }
    }

    /**
     * Color and tint_drawable items both go through getTintDrawable, so a color item tints the
     * drawable named by its id. Unknown types and unloadable drawables return without touching the
     * divider.
     */
    public static void applyDivider(Context ctx, ListView lv, String id) {
        StyleItem item = StyleManager.getInstance().getStyle(id);
        if (item != null) {
            Drawable dr = null;
            if ("color".equalsIgnoreCase(item.getType()) || "tint_drawable".equalsIgnoreCase(item.getType())) {
                dr = getTintDrawable(ctx, item);
            } else if ("selector".equalsIgnoreCase(item.getType())) {
                dr = getSelectorDrawable(ctx, item);
            } else if ("drawable".equalsIgnoreCase(item.getType()) && !item.getValue().equalsIgnoreCase(item.getId())) {
                dr = loadDrawable(ctx, item);
                if (dr == null) {
                    return;
                }
            } else {
                return;
            }
            lv.setDivider(dr);
        }
    }

    /**
     * getTintDrawable handles every type here. A null result keeps the old drawable.
     */
    public static void applyIndeterminateDrawable(Context ctx, ProgressBar progressBar, String id) {
        StyleItem item = StyleManager.getInstance().getStyle(id);
        if (!TextUtils.isEmpty(id) && item != null) {
            Drawable tmp = getTintDrawable(ctx, item);
            if (tmp != null) {
                progressBar.setIndeterminateDrawable(tmp);
            }
        }
    }

    /**
     * Starts from the drawable named by the item's id and returns it untouched when the value is
     * empty. A color item tints it with SRC_IN unless the parsed color is 0, as with "#00000000".
     * A drawable item loads the drawable named by the value and falls back to the id's drawable.
     * Other types return the base. Bounds are set to intrinsic size.
     */
    public static Drawable getTintDrawable(Context ctx, StyleItem item) {
        Drawable drawable = null;
        String id = item.getValue();
        Drawable dr = getDrawableByName(ctx, item);
        if (TextUtils.isEmpty(id)) {
            return dr;
        }
        if ("color".equalsIgnoreCase(item.getType())) {
            int color = Color.parseColor(id);
            if (color != 0) {
                dr.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            drawable = dr;
        } else if ("drawable".equalsIgnoreCase(item.getType())) {
            drawable = loadDrawable(ctx, item);
        } else {
            drawable = dr;
        }
        if (drawable == null) {
            drawable = getDrawableByName(ctx, item);
        }
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * Prefers the drawable named by the style's value for this entry name. It falls back to resId
     * when there is no style or loading fails.
     */
    public static Drawable getDrawable(Context ctx, int resId) {
        String name = StyleManager.getEntryName(ctx.getResources().getResourceName(resId));
        StyleItem item = StyleManager.getInstance().getStyle(name);
        Drawable dr = item == null ? null : loadDrawable(ctx, item);
        if (dr == null) {
            dr = ctx.getResources().getDrawable(resId);
        }
        return dr;
    }

    private static Drawable getDrawableByName(Context ctx, StyleItem item) {
        return ctx.getResources().getDrawable(ctx.getResources().getIdentifier(item.getId(), "drawable", ctx.getPackageName()));
    }

    /**
     * An empty value gives null. getIdentifier returns 0 for an unknown name, and getDrawable(0)
     * throws Resources.NotFoundException, which the catch turns into null.
     */
    public static Drawable loadDrawable(Context ctx, StyleItem item) {
        String value = item.getValue();
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        int id = ctx.getResources().getIdentifier(value, "drawable", ctx.getPackageName());
        try {
            return ctx.getResources().getDrawable(id);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The item's id names the base drawable, and its value is the tint color handed to
     * getTintedDrawable.
     */
    public static Drawable getSelectorDrawable(Context ctx, StyleItem item) {
        return getTintedDrawable(ctx, ctx.getResources().getIdentifier(item.getId(), "drawable", ctx.getPackageName()), item.getValue());
    }

    /**
     * Sets the skin string, or the original text when the skin has none, and leaves the view alone
     * for an empty entry name. Unlike getText, lookup exceptions are not caught here.
     */
    public static void applyText(TextView tv, int id) {
        String key = StyleManager.getEntryName(tv.getContext().getResources().getResourceName(id));
        if (!TextUtils.isEmpty(key)) {
            String value = StringResources.getInstance().getString(key);
            if (TextUtils.isEmpty(value)) {
                tv.setText(id);
            } else {
                tv.setText("%EMPTY%".equals(value) ? "" : value);
            }
        }
    }
}
