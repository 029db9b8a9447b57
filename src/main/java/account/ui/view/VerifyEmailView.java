package account.ui.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface VerifyEmailView {
    /**
     * 设置邮箱
     */
    void setVerifyEmail(String email);

    /**
     * 设置邮箱验证提示文字
     */
    void setVerifyEmailTips(String message);

    /**
     * Starts the 120-second countdown on the resend control.
     */
    void showSendSmsCountDown120s();

    /**
     * 发送验证短信
     *
     * @param action 回调
     */
    void setSendSmsListener(ActionCallback action);

    /**
     * 下一步
     *
     * @param action 回调
     */
    void setNextActoin(ActionCallback action);

    /**
     * Returns the code the user entered.
     */
    String getSmsCode();
}
