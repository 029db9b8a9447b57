/*
 * Shared login-form contract for account, password and captcha input, plus a login-button
 * callback; LoginView and LastLoginPhoneView extend it.
 */
package account.ui.view;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

/**
 * 登录界面常用接口
 */
public interface BaseLoginView {

    void setLoginBtnOnClickListener(ActionCallback action);

    String getAccount();

    String getPassword();

    String getCaptcha();

    void showCaptcha(Bitmap bitmap, ActionCallback action);

}
