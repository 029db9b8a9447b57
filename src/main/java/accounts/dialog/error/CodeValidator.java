/*
 * Checks that a user-entered image captcha, SMS code or email code is not blank after trimming. A
 * blank value makes the method show the matching skinned error text through MessageManager and
 * return false; any other value returns true.
 */
package accounts.dialog.error;

import android.content.Context;
import android.text.TextUtils;

import accounts.ui.resources.StringIds;
import ui.skin.SkinUtils;

/**
 * 验证对应信息的类是否为空
 */

public class CodeValidator {
    
    /**
     * The argument must be non-null, because trim() runs before TextUtils.isEmpty; trimming first
     * means a value of only spaces counts as blank and shows the error. The two methods below
     * follow the same rule.
     */
    public static boolean isImageCaptchaValid(Context context, String captcha) {
        if (TextUtils.isEmpty(captcha.trim())) {
            String error = SkinUtils.getText(context, StringIds.qihoo_accounts_image_captcha_null);
            MessageManager.getInstance().showMessage(context, error);
            return false;
        }
        return true;
    }
    
    public static boolean isSmsCodeValid(Context context, String codeStr) {
        if (TextUtils.isEmpty(codeStr.trim())) {
            String error = SkinUtils.getText(context, StringIds.qihoo_accounts_sms_code_null);
            MessageManager.getInstance().showMessage(context, error);
            return false;
        }
        return true;
    }
    
    public static boolean isEmailCodeValid(Context context, String codeStr) {
        if (TextUtils.isEmpty(codeStr.trim())) {
            String error = SkinUtils.getText(context,
                    StringIds.qihoo_accounts_email_code_null);
            MessageManager.getInstance().showMessage(context, error);
            return false;
        }
        return true;
    }
}
