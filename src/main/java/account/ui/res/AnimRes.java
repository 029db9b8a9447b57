package account.ui.res;

/**
 * Gives fixed integer values names for the dialog and sliding transitions. As compile-time
 * constants, they are copied into every class that reads them.
 */
public final class AnimRes {

    /*
     * 弹出框打开动画
     */
    public static final int dialog_enter = 2130771992;

    /*
     * 弹出框关闭动画
     */
    public static final int dialog_exit = 2130771993;

    public static final int slide_from_left = 2130771994;

    public static final int slide_from_right = 2130771995;

    public static final int slide_to_left = 2130771996;

    public static final int slide_to_right = 2130771997;
}
