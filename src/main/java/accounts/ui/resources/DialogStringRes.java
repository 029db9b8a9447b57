/*
 * Integer resource ids for the dialog cancel, close and ok strings.
 */
package accounts.ui.resources;

public final class DialogStringRes {
	public static final int qihoo_accounts_dialog_cancel=2131165344;
	public static final int qihoo_accounts_dialog_close=2131165345;
	public static final int qihoo_accounts_dialog_ok=2131165346;
}
