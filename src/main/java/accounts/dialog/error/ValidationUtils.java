/*
 * Validates usernames, phone numbers and email addresses. The phone and email checks get a numeric
 * status from AccountValidator and look it up in a table to pick a skinned message, which is shown
 * through MessageManager; status 0 means valid.
 */
package accounts.dialog.error;

import android.content.Context;
import android.text.TextUtils;

import accounts.ui.resources.StringIds;
import app.crypto.AccountValidator;
import ui.skin.SkinUtils;

public class ValidationUtils {
	
	/**
	 * 各验证的验证错误信息, 如果添加了验证错误状态码, 那么对应的添加一条映射
	 */
	private static final int[][] emailCodes = {
			{ 0, 0 },
			{ 1, StringIds.qihoo_accounts_valid_email_error_null },
			{ 2, StringIds.qihoo_accounts_valid_email_error_blankspace },
			{ 3, StringIds.qihoo_accounts_valid_email_error_no_email }
	};
	
	/**
	 * 各验证的验证错误信息, 如果添加了验证错误状态码, 那么对应的添加一条映射
	 */
	private static final int[][] phoneCodes = {
			{ 0, 0 },
			{ 1, StringIds.qihoo_accounts_valid_phone_error_null },
			{ 2, StringIds.qihoo_accounts_valid_phone_error_blankspace },
			{ 3, StringIds.qihoo_accounts_valid_phone_error_no_number }
	};
	
	/**
	 * The username must be non-null since trim() runs first; input of only spaces shows the
	 * empty-username tip.
	 */
	public static boolean isValidUsername(Context context, String username) {
		if (TextUtils.isEmpty(username.trim())) {
			String errorTip = SkinUtils.getText(context, StringIds.qihoo_accounts_valid_login_error_empty_username);
			MessageManager.getInstance().showMessage(context, errorTip);
			return false;
		}
		return true;
	}
	

	
	/**
	 * Unlike isValidPhone, this shows no message and never uses context; only status 0 gives true.
	 */
	public static boolean isMatchingPhone(Context context, String account, String phoneCode) {
		int code = AccountValidator.validatePhone(account, phoneCode);
		if (code == 0) {
			return true;
		}
		return false;
	}
	
	public static boolean isValidPhone(Context context, String phone, String phoneCode) {
		int code = AccountValidator.validatePhone(phone, phoneCode);
		return checkCode(context, code, phoneCodes, StringIds.qihoo_accounts_valid_phone_error_null);
	}
	

	public static boolean isValidEmail(Context context, String email) {
		int code = AccountValidator.validateEmail(email);
		return checkCode(context, code, emailCodes, StringIds.qihoo_accounts_valid_email_error_null);
	}
	
	/**
	 * Scans the rows for the first status that matches. A zero id returns true; any other id shows
	 * that text and returns false. A status not in the table, such as 7, falls through to
	 * defaultResId and also returns false. For example, phone status 2 matches the blank-space row
	 * and shows that message.
	 */
	private static boolean checkCode(Context context, int code, int[][] errors, int defaultResId) {
		int errorId = 0;
		for (int i = 0; i < errors.length; i++) {
			if (code == errors[i][0]) {
				errorId = errors[i][1];
				if (errorId == 0) {
					return true;
				}
				MessageManager.getInstance().showMessage(context,
						SkinUtils.getText(context, errors[i][1]));
				return false;
			}
		}
		MessageManager.getInstance().showMessage(context, SkinUtils.getText(context, defaultResId));
		return false;
	}
}
