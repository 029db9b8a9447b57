package account.ui.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

/**
 * 短信验证界面，包含sms输入框
 */
public interface SmsCodeView {


    /**
     * Writes an SMS code into the code field.
     */
    void fillSmsCode(String code);

    /**
     * Starts the 120-second resend countdown.
     */
    void showSendSmsCountDown120s();

    /**
     * 发送短信
     *
     * @param action 回调
     */
    void setSendSmsListener(ActionCallback action);

    /**
     * 登录
     *
     * @param action 回调
     */
    void setLoginListener(ActionCallback action);

    String getSmsCode();

}
