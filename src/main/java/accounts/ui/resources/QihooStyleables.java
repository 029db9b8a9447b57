/*
 * Attribute arrays passed to obtainStyledAttributes by the skin creators, each paired with
 * constants giving an attribute's index in its array.
 */
package accounts.ui.resources;

public final class QihooStyleables {
    public static final int[] QihooAccountCheckBox = {android.R.attr.drawableLeft};
    public static final int QihooAccountCheckBox_android_drawableLeft = 0;
    public static final int[] QihooAccountImageView = {android.R.attr.src};
    public static final int QihooAccountImageView_android_src = 0;
    public static final int[] QihooAccountListView = {android.R.attr.divider};
    public static final int QihooAccountListView_android_divider = 0;
    public static final int[] QihooAccountProgressBar = {android.R.attr.indeterminateDrawable};
    public static final int QihooAccountProgressBar_android_indeterminateDrawable = 0;
    /**
     * This array has four entries, so its index constants run 0 to 3. The creators read it with
     * literal indices 0 to 3 rather than these constants, so reordering the array must be matched
     * there.
     */
    public static final int[] QihooAccountTextView = {android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.text, android.R.attr.hint};
    public static final int QihooAccountTextView_android_hint = 3;
    public static final int QihooAccountTextView_android_text = 2;
    public static final int QihooAccountTextView_android_textColor = 0;
    public static final int QihooAccountTextView_android_textColorHint = 1;
    public static final int[] QihooAccountView = {android.R.attr.background};
    public static final int QihooAccountView_android_background = 0;
}
