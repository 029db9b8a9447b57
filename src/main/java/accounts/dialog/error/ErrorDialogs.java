/*
 * Builds and shows the account module's error, registration and bind-mobile dialogs from one
 * shared instance. showErrorDialogWithTitle first runs prepareMessage, which writes the title and
 * message fields from the dialog type, error type and code. It then picks button labels and passes
 * both to createSimpleDialog. showErrorDialog skips that step and shows the caller's message, so
 * unless a registration code sets a title it reuses whatever title an earlier call left. Both
 * builders create the view class given to setDialogClass, so that must be called first or they
 * return null; a button press reports code 0 as cancel and any other value as ok.
 */
package accounts.dialog.error;

import accounts.ui.resources.DialogStringRes;
import accounts.ui.resources.StringIds;
import accounts.ui.resources.StyleIds;
import ui.skin.SkinUtils;
import account.ui.view.DialogView;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

public class ErrorDialogs {
    /**
     * Title and message persist on the singleton between calls. prepareMessage overwrites them and
     * the show methods read them afterwards, so when a branch leaves one untouched a later dialog
     * shows the value from an earlier call.
     */
    private String title;
    private String message;
    public static ErrorDialogs getInstance() {
        return ErrorDialogs.SingletonHolder.instance;
    }

    /** Before a page changes or submits: puts away the soft keyboard that a field left open. */
    public static void dismissAll(Activity activity) {
        ui.helper.KeyboardUtils.hideKeyboard(activity);
    }

    /**
     * View class created for each dialog; it stays null until setDialogClass is called.
     */
    private Class<? extends DialogView> dialogClass;

    private ErrorDialogs() {
        title = "";
        message = "";
        dialogClass = null;
    }

    /**
     * Each row maps an error code to a string resource id. prepareMessage scans the rows in order
     * and takes the first match: for type 10001 and code 20103 the text is the connect-timeout
     * string, while an unlisted code falls back to the default text.
     */
    private final int[][] errorCodeMap = new int[][]{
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
     * The title depends on dialogType. Type 1 picks the login title for codes 20109 and 155000 and
     * the remind title otherwise. Type 2 sets a registration title only for codes 201012 to
     * 201014. Type 6 sets the activation title and swaps the fallback text for the activation
     * message. Any other case keeps the title from before.
     */
    private void prepareMessage(Context context, int dialogType, int type, int code, String message) {
        int defaultMessage = StringIds.qihoo_accounts_dialog_error_message_default;
        if (dialogType == 1) {
            int id;
            if (code == 20109 || code == 155000) {
                id = StringIds.qihoo_accounts_dialog_error_login_title;
            } else {
                id = StringIds.qihoo_accounts_dialog_error_remind;
            }
            title = SkinUtils.getText(context, id).toString();
        } else if (dialogType == 2) {
            if (code == 201013 || code == 201012) {
                title = SkinUtils.getText(context,
                        StringIds.qihoo_accounts_dialog_error_mobile_reg_title).toString();
            } else if (code == 201014) {
                title = SkinUtils.getText(context,
                        StringIds.qihoo_accounts_dialog_error_email_reg_title).toString();
            }
        } else if (dialogType == 6) {
            title = SkinUtils.getText(context,
                    StringIds.qihoo_accounts_dialog_error_active_title).toString();
            defaultMessage = StringIds.qihoo_accounts_dialog_error_message_active;
        }
        // The message depends on type. For 10000 the server text is shown unless it is empty. For
        // 10003 it is shown as given, even when null or empty. For 10001 and 10002 the code is
        // looked up in the table. Anything else gets the fallback with a prefix: type 10004 with
        // code 7 gives "[10004, 7]" followed by the default text.
        switch (type) {
            case 10000:
                if (TextUtils.isEmpty(message)) {
                    this.message = "[" + type + ", " + code + "]" + SkinUtils.getText(context, defaultMessage).toString();
                } else {
                    this.message = message;
                }
                break;
            case 10003:
                this.message = message;
                break;
            case 10001:
            case 10002:
                int i;
                for (i = 0; i < errorCodeMap.length; i++) {
                    if (code == errorCodeMap[i][0]) {
                        this.message = SkinUtils.getText(context, errorCodeMap[i][1]);
                        break;
                    }
                }
                // A match breaks out of the loop with i below the table length, so i equals the
                // length only when no row matched. For example, type 10002 with code 99999 yields
                // "[10002, 99999]" plus the fallback text.
                if (i == errorCodeMap.length) {
                    this.message = "[" + type + ", " + code + "]" + SkinUtils.getText(context, defaultMessage).toString();
                }
                break;
            default:
                this.message = "[" + type + ", " + code + "]" + SkinUtils.getText(context, defaultMessage).toString();
                break;
        }
    }
    /**
     * 绑定手机号弹窗
     */
    public Dialog showBindMobileDialog(Activity activity, final ButtonListener listener, int time) {
        // A CountdownController built with 1 goes in as the item listener, and the two labels are
        // passed cancel first, then continue-bind.
        return createDialog(activity,
                SkinUtils.getText(activity, StringIds.qihoo_accounts_dialog_error_title_bind_mobile),
                SkinUtils.getText(activity, StringIds.qihoo_accounts_dialog_error_content_bind_mobile),
                new DialogCallback() {
                    @Override
                    public void onResult(Dialog dialog, int code) {
                        // Code 0 from the view is reported as the cancel id and every other code
                        // as the ok id, so the listener only ever sees these two values.
                        listener.onButtonClick(dialog, code == 0 ? DialogStringRes.qihoo_accounts_dialog_cancel :
                                DialogStringRes.qihoo_accounts_dialog_ok);
                    }
                }, new CountdownController(1),
                SkinUtils.getText(activity, StringIds.qihoo_accounts_dialog_error_btn_cancel_reg),
                SkinUtils.getText(activity, StringIds.qihoo_accounts_dialog_error_btn_confirm_continue_bind));
    }

    /**
     * Does not call prepareMessage. The message argument is shown directly, and only dialogType
     * and code affect the title and button labels.
     */
    public Dialog showErrorDialog(Activity context, final ButtonListener listener, int dialogType, int type, int code, CharSequence message) {
        int confirmRes = StringIds.qihoo_accounts_dialog_error_btn_confirm;
        int cancelRes = StringIds.qihoo_accounts_dialog_error_btn_cancel;
        // The three registration codes replace both labels, whatever the dialogType.
        if (code == 201013 || code == 201012 || code == 201014) {
            confirmRes = StringIds.qihoo_accounts_dialog_error_btn_confirm_reg;
            cancelRes = StringIds.qihoo_accounts_dialog_error_btn_confirm_continue_register;
        }
        // Only dialogType 2 with a registration code writes the title field. Any other call shows
        // the title left by the last call, which starts out empty.
        if (dialogType == 2) {//注册
            if (code == 201013 || code == 201012) {
                title = SkinUtils.getText(context,
                        StringIds.qihoo_accounts_dialog_error_mobile_reg_title);
            } else if (code == 201014) {
                title = SkinUtils.getText(context,
                        StringIds.qihoo_accounts_dialog_error_email_reg_title);
            }
        }
        return createSimpleDialog(context, title, message,
                new DialogCallback() {
                    @Override
                    public void onResult(Dialog dialog, int code) {
                        listener.onButtonClick(dialog, code == 0 ? DialogStringRes.qihoo_accounts_dialog_cancel :
                                DialogStringRes.qihoo_accounts_dialog_ok);
                    }
                }, SkinUtils.getText(context, cancelRes), SkinUtils.getText(context, confirmRes));
    }

    public Dialog showErrorDialogWithTitle(Activity context, final ButtonListener listener, int dialogType, int type, int code, String message) {
        // Must run first, because it fills the title and message fields that the dialog below
        // reads.
        prepareMessage(context, dialogType, type, code, message);
        int confirmRes = StringIds.qihoo_accounts_dialog_error_btn_confirm;
        int cancelRes = StringIds.qihoo_accounts_dialog_error_btn_cancel;
        // The code checks come after the dialogType check and override it. For example, dialogType
        // 6 with code 201015 ends with the change-password and later-modify labels, not the
        // activation ones.
        if (dialogType == 6) {
            confirmRes = StringIds.qihoo_accounts_dialog_error_btn_confirm_active;
            cancelRes = StringIds.qihoo_accounts_dialog_error_btn_cancel_active;
        }
        if (code == 201013 || code == 201012 || code == 201014) {
            confirmRes = StringIds.qihoo_accounts_dialog_error_btn_confirm_reg;
            cancelRes = StringIds.qihoo_accounts_dialog_error_btn_confirm_continue_register;
        } else if (code == 20109) {
            confirmRes = StringIds.qihoo_accounts_dialog_error_btn_confirm_login_active;
            cancelRes = StringIds.qihoo_accounts_dialog_error_btn_cancel_login_active;
        } else if (code == 155000) {
            confirmRes = StringIds.qihoo_accounts_dialog_error_btn_get_dynamic_pwd;
            cancelRes = StringIds.qihoo_accounts_dialog_error_btn_get_dynamic_repeat;
        } else if (code == 201016) {
            confirmRes = StringIds.qihoo_accounts_chang_pwd;
            cancelRes = StringIds.qihoo_accounts_later_login;
        } else if (code == 201017 || code == 201015) {//错误码为弱密或者泄露密码，提示用户修改密码
            confirmRes = StringIds.qihoo_accounts_chang_pwd;
            cancelRes = StringIds.qihoo_accounts_later_modify;
        }
        // Uses the field that prepareMessage just filled, not the parameter. The parameter only
        // reaches the text for types 10000 and 10003.
        return createSimpleDialog(context, title, this.message,
                new DialogCallback() {
                    @Override
                    public void onResult(Dialog dialog, int code) {
                        listener.onButtonClick(dialog, code == 0 ? DialogStringRes.qihoo_accounts_dialog_cancel :
                                DialogStringRes.qihoo_accounts_dialog_ok);
                    }
                }, SkinUtils.getText(context, cancelRes), SkinUtils.getText(context, confirmRes));
    }

    /**
     * 创建带条目监听的弹出窗
     */
    public Dialog createDialog(Activity activity, String title, CharSequence content,
                               DialogCallback callback, DialogView.DialogItemListener itemListener,
                               String... buttons) {
        DialogView view = null;
        try {
            // A null dialogClass, or a class without an accessible no-argument constructor, throws
            // here. The exception is dropped and view stays null, so the method returns null
            // instead of a dialog.
            view = dialogClass.newInstance();
        } catch (Exception e) {
        }
        if (view == null) {
            return null;
        }
        final Dialog dialog = new Dialog(activity, StyleIds.qihoo_accounts_dialog_style);
        // Taps outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = view.createView(activity.getLayoutInflater());
        // Only this builder sets an item listener; createSimpleDialog leaves it unset.
        view.setItemSelectListener(itemListener);
        view.showDialog(new DialogView.DialogButtonListener() {
            @Override
            public void onButtonClick(int code) {
                // The callback gets the dialog that owns the pressed button along with the code.
                callback.onResult(dialog, code);
            }
        }, title, content, buttons);
        dialog.setContentView(dialogView);
        // The layout is applied after setContentView. The width comes from ScreenUtils and the
        // height wraps the content.
        dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(activity),
                LayoutParams.WRAP_CONTENT);
        // No window is shown for a finishing activity. Null is returned, just as when the view
        // could not be built, so callers must check for null.
        if (!activity.isFinishing()) {
            dialog.show();
        } else {
            return null;
        }
        return dialog;
    }


    /**
     * 创建默认的弹出窗
     */
    public Dialog createSimpleDialog(Activity activity, String title, CharSequence content,
                                     DialogCallback callback, String... buttons) {
        DialogView view = null;
        try {
            // Same rule as in createDialog: with no dialog class set, or one that cannot be
            // created, the result is null.
            view = dialogClass.newInstance();
        } catch (Exception e) {
        }
        if (view == null) {
            return null;
        }
        final Dialog dialog = new Dialog(activity, StyleIds.qihoo_accounts_dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = view.createView(activity.getLayoutInflater());
        view.showDialog(new DialogView.DialogButtonListener() {
            @Override
            public void onButtonClick(int code) {
                callback.onResult(dialog, code);
            }
        }, title, content, buttons);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(activity),
                LayoutParams.WRAP_CONTENT);
        if (!activity.isFinishing()) {
            dialog.show();
        } else {
            return null;
        }
        return dialog;
    }

    /**
     * Shared by every caller of the singleton. Until it is set, every dialog builder returns null.
     */
    public void setDialogClass(Class<? extends DialogView> clz) {
        dialogClass = clz;
    }

    /**
     * The holder class is initialised on the first getInstance call, so the instance is created
     * lazily. JVM class initialisation makes that creation happen exactly once.
     */
    private static class SingletonHolder {
        private static final ErrorDialogs instance = new ErrorDialogs();
    }

    /**
     * 监听弹出窗的按钮点击
     */
    public interface ButtonListener {
        /**
         * 监听弹出窗的按钮点击
         *
         * @param resId view的资源id
         */
        public void onButtonClick(Dialog dialog, int resId);
    }


}
