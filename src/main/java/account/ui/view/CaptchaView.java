/*
 * Contract for a page with a captcha: getCaptcha returns the typed text, showCaptcha shows a
 * bitmap with its callback, and a send-SMS callback is set.
 */
package account.ui.view;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

/**
 * 显示图形验证码功能
 */
public interface CaptchaView {

    /**
     * 返回图形验证码 输入内容
     **/
    String getCaptcha();

    void showCaptcha(Bitmap bitmap, ActionCallback onMarkerClick);

    /**
     * 发送短信
     *
     * @param action 回调
     */
    void setSendSmsListener(ActionCallback action);
}
