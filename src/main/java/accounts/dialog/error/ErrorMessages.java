/*
 * Turns an error type and code into text for the user without building a dialog. Type 10000 gives
 * the server text, 10003 the caller's text, 10001 and 10002 a table lookup, and any other type a
 * bracketed fallback. isNetworkError separately flags the connection and transfer codes.
 */
package accounts.dialog.error;

import accounts.ui.resources.StringIds;
import ui.skin.SkinUtils;
import android.content.Context;
import android.text.TextUtils;

public class ErrorMessages {

    /**
     * Holds the same rows as the table in ErrorDialogs. The first match in order wins, and
     * unlisted codes fall through to the fallback text.
     */
    private static final int[][] errorCodeMap = new int[][]{
            // 格式检测错误
            {20001, StringIds.qihoo_accounts_dialog_error_bad_data},
            {20002, StringIds.qihoo_accounts_dialog_error_bad_data},
            {20003, StringIds.qihoo_accounts_dialog_error_no_captcha},
            {20004, StringIds.qihoo_accounts_dialog_error_no_captcha},
            {20005, StringIds.qihoo_accounts_dialog_error_up_reg_cannot_send},
            {20012, StringIds.qihoo_accounts_dialog_error_out_of_valid_time},
            {20016, StringIds.qihoo_accounts_dialog_error_empty_captcha},
            {20017, StringIds.qihoo_accounts_dialog_error_ssl_exception},

            // 网络无法连接
            {20100, StringIds.qihoo_accounts_dialog_error_no_network},
            // 代理转换报文失败
            {20101, StringIds.qihoo_accounts_dialog_error_trans_data},
            {20102, StringIds.qihoo_accounts_dialog_error_trans_data},
            // 连接超时
            {20103, StringIds.qihoo_accounts_dialog_error_connect_timeout},
            // 传输超时
            {20104, StringIds.qihoo_accounts_dialog_error_trans_timeout},
            // 网络异常
            {20105, StringIds.qihoo_accounts_dialog_error_http_error},

            {20108, StringIds.qihoo_accounts_dialog_error_message_active},
            {201010, StringIds.qihoo_accounts_register_error_license},
            // 返回数据异常
            {20107, StringIds.qihoo_accounts_dialog_error_trans_data},
            {20109, StringIds.qihoo_accounts_login_error_active_email},
            {201011, StringIds.qihoo_accounts_image_captcha_error},
            //密码安全
            {201015, StringIds.qihoo_accounts_leak_pwd},
            {201016, StringIds.qihoo_accounts_leak_pwd_limit},
            {201017, StringIds.qihoo_accounts_weak_pwd},
    };

    /**
     * True for 20100 through 20104 and for 20107. Code 20105 is mapped to an HTTP error message
     * but is not counted here.
     */
    public static boolean isNetworkError(int code) {
        return code == 20101 || code == 20102 || code == 20103 || code == 20104 || code == 20107
                || code == 20100;
    }

    /**
     * 获取错误提示信息
     *
     * @param type:        服务端错误/客户端错误
     * @param code：        错误码
     * @param consoleError: 後臺給定錯誤
     */
    public static String getErrorMessage(Context activity, int type, int code, String consoleError) {
        // With no context or no resources the result is an empty string, not null.
        if (activity == null || activity.getResources() == null) {
            return "";
        }
        String message = null;
        int defaultMessage = StringIds.qihoo_accounts_dialog_error_message_default;
        switch (type) {
            case 10000:
                if (TextUtils.isEmpty(consoleError)) {
                    message = "[" + type + ", " + code + "]" + SkinUtils.getText(activity, defaultMessage).toString();
                } else {
                    message = consoleError;
                }
                break;
            case 10003:
                // Returned as is, so a null consoleError gives a null result.
                message = consoleError;
                break;
            case 10001:
            case 10002:
                int i;
                for (i = 0; i < errorCodeMap.length; i++) {
                    if (code == errorCodeMap[i][0]) {
                        //从资源文件获取
                        message = SkinUtils.getText(activity, errorCodeMap[i][1]);
                        break;
                    }
                }
                // i equals the length only when the loop found no row. For example, type 10001
                // with code 12345 returns "[10001, 12345]" plus the default text.
                if (i == errorCodeMap.length) {
                    message = "[" + type + ", " + code + "]" + SkinUtils.getText(activity, defaultMessage).toString();
                }
                break;
            default:
                message = "[" + type + ", " + code + "]" + SkinUtils.getText(activity, defaultMessage).toString();
                break;
        }
        return message;
    }

}
