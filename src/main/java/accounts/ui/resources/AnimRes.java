/*
 * Resource ids for the four slide animations that BaseAccountActivity plays when switching pages.
 */
package accounts.ui.resources;

public final class AnimRes {
	public static final int slide_from_left=2130771994;
	public static final int slide_from_right=2130771995;
	public static final int slide_to_left=2130771996;
	public static final int slide_to_right=2130771997;
}
