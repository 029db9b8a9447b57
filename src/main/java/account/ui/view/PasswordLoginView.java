/*
 * Contract for phone login with an optional password field. It returns the country code, phone,
 * SMS code, password and captcha text, toggles the country picker and the password view, and shows
 * the countdown and a captcha. It takes callbacks for country selection, jump, completing user
 * info, sending the code and phone focus changes.
 */
package account.ui.view;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

/**
 * 密码登录界面
 */
public interface PasswordLoginView {

    void showCountrySelectView(boolean show);

    void showCountry(String zone, String country);

    void setSelectCountryListener(ActionCallback action);

    void setJumpClickListener(ActionCallback action);

    void setCompleteUserInfoListener(ActionCallback action);

    void setSendSmsCodeListener(ActionCallback action);

    void setPhoneFocusChangeListener(ActionCallback action);

    String getCountryCode();

    String getPhoneNumber();

    String getSmsCode();

    String getPassword(); // 获取当前密码框内容

    void setJumpBtnVisibility(int visibility);

    void showSmsCountdown();

    String getCaptcha();

    boolean isCaptchaVisiable();

    void showCaptcha(Bitmap captchaBitmap, ActionCallback onMarkerClickListener);

    void showPasswordView(boolean show);
}
