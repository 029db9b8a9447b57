/*
 * Runs the account pages full screen inside a layout whose touch handling can be switched on and
 * off. It registers the same page keys as the panel version, including the quick-login pages that
 * are added only when their classes load. onCreate sets the status bar and orientation from launch
 * extras. onPageShown and onPageHidden switch touch on the layout and the back-key flag together.
 */
package com.qihoo360.accounts.ui.a;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import account.sdk.core.ui.util.OrientationHelper;
import ui.helper.StatusBarStyler;

import com.qihoo360.accounts.ui.v.BindMobileFragment;
import com.qihoo360.accounts.ui.v.CaptchaVerifyViewFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoEmailViewFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoEnterViewFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoViewFragment;
import com.qihoo360.accounts.ui.v.CountrySelectFragment;
import com.qihoo360.accounts.ui.v.EmailRegisterFragment;
import com.qihoo360.accounts.ui.v.FindPwdViewFragment;
import com.qihoo360.accounts.ui.v.FindPwdViewOtherFragment;
import com.qihoo360.accounts.ui.v.MobileRegisterFragment;
import com.qihoo360.accounts.ui.v.ModifyPwdEmailViewFragment;
import com.qihoo360.accounts.ui.v.ModifyPwdEnterViewFragment;
import com.qihoo360.accounts.ui.v.ModifyPwdViewFragment;
import com.qihoo360.accounts.ui.v.MultiBindViewFragment;
import com.qihoo360.accounts.ui.v.PhonePasswordLoginViewFragment;
import com.qihoo360.accounts.ui.v.QihooAccountLoginViewFragment;
import com.qihoo360.accounts.ui.v.RegisterEmailActiveViewFragment;
import com.qihoo360.accounts.ui.v.SecWaysFragment;
import com.qihoo360.accounts.ui.v.SmsPhoneVerifyViewFragment;
import com.qihoo360.accounts.ui.v.SmsPhoneViewFragment;
import com.qihoo360.accounts.ui.v.SmsVerifyViewFragment;
import com.qihoo360.accounts.ui.v.VerifySecWayEmailFragment;
import com.qihoo360.accounts.ui.v.WebViewFragment;
import com.qihoo360.accounts.ui.widget.TouchToggleLayout;

public class FullScreenAddAccountActivity extends DefaultAccountActivity {

    /**
     * Mirrors whether the content layout accepts touch; while it is false, back presses are
     * ignored.
     */
    private boolean touchEnabled = true;

    @Override
    protected FrameLayout createContentLayout() {
        // The base class keeps this as its content layout; the page callbacks cast
        // getContentLayout back to this type.
        return new TouchToggleLayout(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extras or no flag, the status bar stays visible and is made transparent instead
        // of hidden.
        boolean hideStatusBar = extras != null && extras.getBoolean("qihoo_account_is_hide_status_bar", false);
        if (hideStatusBar) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            StatusBarStyler.applyTransparentStatusBar(this);
        }

        // Orientation cases: if support is not requested or the device check fails, portrait is
        // locked; if both pass and force is set, sensor landscape is used; if both pass and force
        // is not set, no orientation is requested, so the system default applies. A missing extras
        // bundle takes the first case.
        boolean isLandscapeSupported = extras != null && extras.getBoolean("qihoo_account_is_support_landscape", false);
        boolean isForceLandscape = extras != null && extras.getBoolean("qihoo_account_is_force_landscape", false);
        if (!isLandscapeSupported || !OrientationHelper.isLandscapeSupported(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (isForceLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

	/**
	 * Maps page keys to fragment classes for page jumps; the keys match the panel activity's keys,
	 * so either host can open the same page.
	 */
	@Override
	protected void initPages() {
		registerPageClass("qihoo_account_login_view", QihooAccountLoginViewFragment.class);
		registerPageClass("qihoo_account_phone_pwd_login_view", PhonePasswordLoginViewFragment.class);
		registerPageClass("qihoo_account_sms_phone_login_view", SmsPhoneViewFragment.class);
		registerPageClass("qihoo_account_sms_captcha_verify_view", CaptchaVerifyViewFragment.class);
		registerPageClass("qihoo_account_sms_verify_view", SmsVerifyViewFragment.class);
		registerPageClass("qihoo_account_web_view", WebViewFragment.class);
		registerPageClass("qihoo_account_select_country", CountrySelectFragment.class);
		registerPageClass("qihoo_account_find_pwd", FindPwdViewFragment.class);
		registerPageClass("qihoo_account_find_pwd_other", FindPwdViewOtherFragment.class);
		registerPageClass("qihoo_account_complete_user_info", CompleteUserInfoViewFragment.class);
		registerPageClass("qihoo_account_complete_user_enter_info", CompleteUserInfoEnterViewFragment.class);
		registerPageClass("qihoo_account_complete_user_email_info", CompleteUserInfoEmailViewFragment.class);
		registerPageClass("qihoo_account_sec_ways", SecWaysFragment.class);
		registerPageClass("qihoo_account_verify_sec_way_email", VerifySecWayEmailFragment.class);
		registerPageClass("qihoo_account_bind_mobile", BindMobileFragment.class);
		registerPageClass("qihoo_account_register_email_active", RegisterEmailActiveViewFragment.class);
		registerPageClass("qihoo_account_mobile_register", MobileRegisterFragment.class);
		registerPageClass("qihoo_account_email_register", EmailRegisterFragment.class);
		registerPageClass("qihoo_account_modify_password_view", ModifyPwdViewFragment.class);
		registerPageClass("qihoo_account_modify_password_email_view", ModifyPwdEmailViewFragment.class);
		registerPageClass("qihoo_account_modify_password_enter_view", ModifyPwdEnterViewFragment.class);
		registerPageClass("qihoo_account_multi_bind_view", MultiBindViewFragment.class);
		registerPageClass("qihoo_account_sms_phone_verify_view", SmsPhoneVerifyViewFragment.class);
		// Quick login pages are optional and only registered when their classes are present.
		try {
			//noinspection unchecked
			registerPageClass("qihoo_account_umc_cm_login_view", (Class) Class.forName("com.qihoo.socialize.quick.login.CMLoginFragment"));
		} catch (ClassNotFoundException e) {
			// A quick-login class that cannot be found only prints a trace and is not registered;
			// each lookup is separate, so the others still load.
			e.printStackTrace();
		}
		try {
			//noinspection unchecked
			registerPageClass("qihoo_account_umc_ct_login_view", (Class) Class.forName("com.qihoo.socialize.quick.ct.CTLoginFragment"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		try {
			//noinspection unchecked
			registerPageClass("qihoo_account_umc_cu_login_view", (Class) Class.forName("com.qihoo.socialize.quick.cu.CULoginFragment"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Touch on the layout and the back-key flag are turned on together when a page becomes
	 * visible.
	 */
	@Override
	protected void onPageShown() {
		super.onPageShown();
		((TouchToggleLayout)getContentLayout()).setEnableTouch(true);
		touchEnabled = true;
	}

	/**
	 * Both are turned off while a page is hidden, so neither taps nor back presses reach it.
	 */
	@Override
	protected void onPageHidden() {
		super.onPageHidden();
		((TouchToggleLayout)getContentLayout()).setEnableTouch(false);
		touchEnabled = false;
	}

	/**
	 * The press is passed to the base handler only while touch is enabled; otherwise it is
	 * swallowed.
	 */
	@Override
	public void onBackPressed() {
		if (touchEnabled) {
			super.onBackPressed();
		}
	}

}
