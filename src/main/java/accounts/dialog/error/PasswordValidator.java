/*
 * Checks a password and, on failure, shows the matching message through MessageManager. Both
 * validators turn a numeric error code into a string resource through ERROR_TABLE. In that table,
 * code 0 maps to resource 0 and means success. Codes not found in the table fall back to a default
 * message given by the caller.
 */
package accounts.dialog.error;

import android.content.Context;
import android.text.TextUtils;

import app.crypto.AccountValidator;
import accounts.ui.resources.StringIds;
import ui.skin.SkinUtils;

public class PasswordValidator {
	// 错误码与提示文字对照表，提示为0表示校验通过
	private static final int[][] ERROR_TABLE = {
			{ 0, 0 },
			{ 1,
					StringIds.qihoo_accounts_valid_password_error_null },
			{ 2,
					StringIds.qihoo_accounts_valid_password_error_blankspace },
			{ 3,
					StringIds.qihoo_accounts_valid_password_error_length_short },
			{ 4,
					StringIds.qihoo_accounts_valid_password_error_length_long },
			{ 5,
					StringIds.qihoo_accounts_valid_password_error_chinese },
			{ 6,
					StringIds.qihoo_accounts_valid_password_error_samechars },
			{ 7,
					StringIds.qihoo_accounts_valid_password_error_continuous },
			{ 8,
					StringIds.qihoo_accounts_valid_password_error_weak } };

	private static boolean checkErrorCode(final Context mContext,
			final int errorCode, final int[][] errorTable,
			final int defaultErrorMsgId) {
		String toastMsg = null;
		// Scans the rows in order and stops at the first row with the code; e.g. code 3 shows the
		// too-short text and returns false.
		for (int i = 0; i < errorTable.length; i++) {
			if (errorCode == errorTable[i][0]) {
				if (errorTable[i][1] == 0) {
					return true;
				} else {
					toastMsg = SkinUtils.getText(mContext, errorTable[i][1]);
					break;
				}
			}
		}

		if (toastMsg == null) {
			toastMsg = SkinUtils.getText(mContext, defaultErrorMsgId);
		}

		MessageManager.getInstance().showMessage(mContext, toastMsg);
		return false;
	}

	public static boolean validatePasswordLength(final Context mContext,
			final String password) {
		int errorCode = 0;
		if (TextUtils.isEmpty(password)) {
			// Empty input gets code 2 and input under six characters gets code 1; e.g. "abc" gets
			// code 1 and so shows the table's error_null text.
			errorCode = 2;
		} else if (password.length() < 6) {
			errorCode = 1;
		} else {
			return true;
		}
		return checkErrorCode(mContext, errorCode, ERROR_TABLE,
				StringIds.qihoo_accounts_valid_password_error_blankspace);
	}

	public static boolean validatePassword(final Context mContext,
			final String password) {
		int errorCode = AccountValidator.checkPassword(password);
		// A password containing a space is rejected with its own message before the checker's code
		// is looked at.
		if (!TextUtils.isEmpty(password) && password.contains(" ")) {
			MessageManager.getInstance().showMessage(
					mContext,
					SkinUtils.getText(mContext,
							StringIds.qihoo_accounts_valid_password_error_blank));
			return false;
		}
		return checkErrorCode(mContext, errorCode, ERROR_TABLE,
				StringIds.qihoo_accounts_valid_password_error_null);
	}
}
