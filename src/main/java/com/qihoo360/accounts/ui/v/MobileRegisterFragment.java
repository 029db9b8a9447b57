/*
 * Builds the phone registration screen: country code and phone number, an SMS code widget, a
 * captcha, a new password and a protocol view, plus links to account login and email registration.
 * onCreateView inflates once and initViews wires the widgets, reading titles, protocol URLs and
 * login-link flags from the bundle. The presenter reads inputs through the getters and installs
 * its actions through setRegisterAction, setSendSmsListener, setCountryAction and
 * showEmailRegisterLink. All of these use widgets from initViews, so they need onCreateView to
 * have run first.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import account.ui.res.AccountStringIds;
import account.ui.res.ColorRes;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import account.ui.view.PhoneRegisterView;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import ui.skin.SkinUtils;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.MobileRegisterPresenter;
import com.qihoo360.accounts.ui.widget.CaptchaWidget;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.SubtitleTitleBar;
import com.qihoo360.accounts.ui.widget.TimeStampCaptchaWidget;
import ui.helper.InputFieldHelper;

@PageRegistry(MobileRegisterPresenter.class)
public class MobileRegisterFragment extends BasePage implements PhoneRegisterView {

    private PhoneInputView          mPhoneInputView;
    private TimeStampCaptchaWidget  mMobileSmsCodeInputView;
    private CaptchaWidget           mCaptchaInputView;
    private PasswordInputView       mPasswordInputView;
    private ProtocolView			mProtocolView;
    
    private Button                  mRegisterBtn;
    private TextView                mAccountLoginTV;
    private TextView                mEmailRegisterTV;

    private View    mRootView;
    private Bundle  mArgsBundle;
    
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before initViews, because initViews and initAccountLoginTV read titles and login
        // flags from this field.
        mArgsBundle = savedInstanceState;
        // Inflate the layout for this fragment
        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_mobile_register, container, false);
            // Runs only on first inflation; a reused root view keeps the widgets built the first
            // time.
            initViews(savedInstanceState);
        } else {
            // Detaches a reused root view from its old parent, since a view can be attached to
            // only one parent.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void fillSmsCodeET(String s) {
        // After filling the field, the cursor is moved to its end: for a 6-character code the
        // selection is set to 6.
        mMobileSmsCodeInputView.setText(s);
        mMobileSmsCodeInputView.setSelection(mMobileSmsCodeInputView.getText().length());
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getText();
    }

    @Override
    public String getCountryCode() {
        return mPhoneInputView.getCountryCode();
    }

    @Override
    public String getNewPassword() {
        return mPasswordInputView.getText();
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneInputView.getText();
    }

    @Override
    public int getRegisterAccountColor() {
        // The color comes from the skin resources through the hosting activity.
        return SkinUtils.getColor(getAppViewActivity(), ColorRes.qihoo_accounts_has_registed_color);
    }

    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getText();
    }

    @Override
    public void setCountryAction(ActionCallback callback) {
        mPhoneInputView.setCountryCodeListener(callback);
    }

    @Override
    public void setRegisterAction(final ActionCallback callback) {
        // The tap forwards to the presenter's callback; a null callback makes the button do
        // nothing.
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();    
                }  
            }
        });
    }

    @Override
    public void setSendSmsListener(ActionCallback callback) {
        // The send callback is held by the SMS code widget, which was built with the captcha
        // widget.
        mMobileSmsCodeInputView.setSendListener(callback);
    }

    @Override
    public void showCaptcha(Bitmap captchaBitmap, final ActionCallback callback) {
        mCaptchaInputView.showCaptcha(captchaBitmap);
        mCaptchaInputView.setRefreshCallback(callback);
    }

	@Override
	public boolean isCaptchaVisiable() {
		return mCaptchaInputView.isVisible();
	}

	@Override
	public boolean isProtocolChecked() {
		return mProtocolView.isProtocolChecked();
	}
	
    @Override
    public void showCountrySelectView(boolean isShow) {
        mPhoneInputView.setCountryCodeShown(isShow);
    }

    @Override
    public void showEmailRegisterLink(boolean isShow, final ActionCallback initEmailPage) {
        // Each call with isShow true replaces the link's click listener; with false the link is
        // set to GONE, so it takes no taps.
        if (isShow) {
        	mEmailRegisterTV.setVisibility(View.VISIBLE);
        	mEmailRegisterTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (initEmailPage != null) {
                		initEmailPage.call();    
                    }  
                }
            });
        } else {
        	mEmailRegisterTV.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSendSmsCountDown120s() {
    	mMobileSmsCodeInputView.updateTimestamp();
    }

    @Override
    public void updateSelectedCountryInfo(String countryCode, String countryName) {
        mPhoneInputView.setCountryCode(countryCode);
    }

	private void initViews(Bundle bundle) {
		SubtitleTitleBar titleBar = new SubtitleTitleBar(this, mRootView, bundle);
		// Title and subtitle are looked up in mArgsBundle under these keys, with the
		// register-phone string resource passed as the title default.
		titleBar.setTitleFromArgs(mArgsBundle, "qihoo_account_mobile_register_page_title", AccountStringIds.qihoo_accounts_register_phone);
		titleBar.setSubTitleFromArgs(mArgsBundle, "qihoo_account_mobile_register_page_sub_title");
		titleBar.applyArgs(mArgsBundle);
        mPhoneInputView = new PhoneInputView(this, mRootView);
        mCaptchaInputView = new CaptchaWidget(this, mRootView);
        //依赖于mCaptchaInputView
        mMobileSmsCodeInputView = new TimeStampCaptchaWidget(this, mRootView, mCaptchaInputView);

        mPasswordInputView = new PasswordInputView(this, mRootView);
        mPasswordInputView.setPasswordVisible(true);
        mRegisterBtn = (Button) mRootView.findViewById(ViewIds.register_btn);
        
        // Must run after mRootView is inflated and mArgsBundle is set, since it looks up the link
        // in the root and reads flags from the bundle.
        initAccountLoginTV();
        mEmailRegisterTV = (TextView) mRootView.findViewById(ViewIds.email_register_btn);
        
        // Bundle.getString returns null for a missing key, and these values go to the protocol
        // view as they are.
        String mFirstTitle = bundle.getString("qihoo_account_license_url");
        String mMobileProtocolUrl = bundle.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, mRootView,
        		mFirstTitle, mMobileProtocolUrl);
        
		// Enter moves through phone, captcha, SMS code and password in turn; on the last field it
		// clicks the register button.
		InputFieldHelper.bindEnterKeyChain(mActivity, new InputFieldHelper.ActionCallback() {
			@Override
			public void onAction() {
				mRegisterBtn.performClick();
			}
		}, mPhoneInputView, mCaptchaInputView, mMobileSmsCodeInputView, mPasswordInputView);
	}
	
	private void initAccountLoginTV() {
        mAccountLoginTV = (TextView) mRootView.findViewById(ViewIds.account_login_btn);
        
        // Both flags default to false, so with neither key set the link is visible and opens the
        // general login view.
        boolean isOnlyPhoneLogin = mArgsBundle.getBoolean("qihoo_account_is_only_phone_login", false);
        /*  初始化“账号登录”入口，默认有显示 */
        if (mArgsBundle.getBoolean("qihoo_account_is_hide_account_login", false)) {
        	mAccountLoginTV.setVisibility(View.GONE);
        } else {
        	mAccountLoginTV.setVisibility(View.VISIBLE);
        	// In phone-only mode the link opens the phone-and-password login view instead.
        	if (isOnlyPhoneLogin) {
        		mAccountLoginTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showView("qihoo_account_phone_pwd_login_view", mArgsBundle, true);
                    }
                });
        	} else {
        		mAccountLoginTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// The flag is written into the shared mArgsBundle itself, so it stays set
                    	// there after the login view is opened.
                    	mArgsBundle.putBoolean("_quc_subpage_auto_login", false);
                        showView("qihoo_account_login_view", mArgsBundle, true);
                    }
                });
        	}
        }
	}
}
