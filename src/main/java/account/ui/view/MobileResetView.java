/*
 * Contract for resetting a password by mobile. It reads the SMS code, new password, captcha text
 * and current mobile, and can fill in the SMS code and set the mobile. It shows a captcha and the
 * countdown, and takes callbacks for sending the SMS, resetting, other ways and the title-bar back
 * button. isBindMobile returns a Boolean object, which may be null.
 */
package account.ui.view;

import android.graphics.Bitmap;
import android.view.View;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface MobileResetView {

    /**
     * 获取图形验证码输入内容
     */
    String getCaptcha();

    void showSendSmsCountDown120s();

    String getSmsCode();

    String getNewPassword();

    void fillSmsCodeET(String code);

    boolean isCaptchaVisiable();

    void showCaptcha(Bitmap bitmap, ActionCallback action);

    /**
     * 发送短信
     *
     * @param action 回调
     */
    void setSendSmsListener(ActionCallback action);

    /**
     * 重置密码
     *
     * @param action 回调
     */
    void setResetPasswordListener(ActionCallback action);

    void setOtherWaysAction(ActionCallback action);

    public String getCurrentMobile();

    void setMobile(String mobile);

    public Boolean isBindMobile();

    void setOnTitleBarBackClickListener(View.OnClickListener l);
}
