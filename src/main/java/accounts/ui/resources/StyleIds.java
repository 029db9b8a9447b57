/*
 * Maps one dialog style name to a fixed int identifier as a compile-time constant.
 */
package accounts.ui.resources;

public final class StyleIds {
	public static final int qihoo_accounts_dialog_style = 2131558769;
}
