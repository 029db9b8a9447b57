/*
 * Builds the page where the user enters the SMS code sent to a given number and logs in again.
 * initViews reads the country and mobile number from the arguments, shows a masked form of them in
 * the subtitle, relabels the login button and sets up a code field that can submit by itself.
 * fillSmsCode and the button's visibility work together: while the button is not visible, reaching
 * six characters clicks it. An empty code passed to fillSmsCode makes the button visible, which
 * stops the automatic submit and leaves submitting to the user.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import account.ui.res.AccountStringIds;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import ui.helper.InputFieldHelper;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import app.region.ZoneItem;
import ui.skin.SkinUtils;
import accounts.dialog.error.CountryInfoStore;
import accounts.dialog.error.PhoneNumberMasker;
import account.ui.view.SmsCodeView;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.SmsVerifyPresenter;
import com.qihoo360.accounts.ui.widget.SubtitleTitleBar;
import com.qihoo360.accounts.ui.widget.TimeStampCaptchaWidget;

@PageRegistry(SmsVerifyPresenter.class)
public class SmsVerifyViewFragment extends BasePage implements SmsCodeView {

    /**
     * Inflated once and reused; later onCreateView calls only detach it from its old parent.
     */
    private View mRootView;

    private TimeStampCaptchaWidget mMobileSmsCodeInputView;

    private Button mLoginBtn;

    private Bundle mArgsBundle;

    @Override
    protected View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle args) {
        mArgsBundle = args;

        if (null == mRootView) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_sms_verify, container, false);
            initViews(args);
        } else {
            ViewParent parent = mRootView.getParent();
            if (null != parent) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        return mRootView;
    }

    private void initViews(Bundle args) {

        SubtitleTitleBar titleBar = new SubtitleTitleBar(this, mRootView, args);
        titleBar.setTitleFromArgs(mArgsBundle, "qihoo_account_sms_verify_page_title", AccountStringIds.qihoo_accounts_sms_input_login_item);
        titleBar.setSubtitle(mArgsBundle, "qihoo_account_sms_verify_page_sub_title");

        // A missing country falls back to the default country, so getZone below is never called on
        // null.
        ZoneItem country = args.getParcelable("key.sms.country");
        if (null == country) {
            country = CountryInfoStore.getDefaultCountry(mActivity);
        }
        String zoneCode = country.getZone();
        // A missing mobile number gives an empty string, so only the zone code reaches the masker.
        String mobile = args.getString("key.sms.mobile", "");

        StringBuffer buf = new StringBuffer(SkinUtils.getText(getAppViewActivity(), AccountStringIds.qihoo_accounts_sms_input_login_sub_item));
        buf.append(" ");
        // The zone code and number are joined with no separator before masking, and the result
        // follows the localized prefix after one space.
        buf.append(PhoneNumberMasker.maskPhoneNumber(zoneCode + mobile));
        // The subtitle is set again here, now that the masked number is available.
        titleBar.setSubtitle(mArgsBundle, "qihoo_account_sms_verify_page_sub_title", buf.toString());

        mLoginBtn = (Button) mRootView.findViewById(ViewIds.login_btn);
        mLoginBtn.setText(AccountStringIds.qihoo_accounts_login_sms_relogin);

        // No captcha widget is passed, because this page has no image captcha.
        mMobileSmsCodeInputView = new TimeStampCaptchaWidget(this, mRootView, null);

        // submit automatically after 6 characters while the login button is hidden
        InputFieldHelper.onTextLengthReached(6, new InputFieldHelper.ActionCallback() {
            @Override
            public void onAction() {
                // Whether the button starts hidden depends on the layout; once fillSmsCode makes
                // it visible, reaching six characters no longer submits.
                if (mLoginBtn.getVisibility() != View.VISIBLE ) {
                    mLoginBtn.performClick();
                }
            }
        }, mMobileSmsCodeInputView);

        // Requests the soft keyboard for the code field so the user can type the code straight
        // away.
        InputFieldHelper.showKeyboardWhenReady(getAppViewActivity(), mMobileSmsCodeInputView.getInputField());
    }

    @Override
    public void setLoginListener(final ActionCallback callback) {
        // Each call replaces the previous click listener; a null callback leaves the button
        // without effect.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });

    }

    @Override
    public void fillSmsCode(String smsCode) {
        if (!TextUtils.isEmpty(smsCode)) {
            mMobileSmsCodeInputView.setText(smsCode);
            // Places the cursor after the filled code, at the length of the text read back, so
            // further typing appends.
            mMobileSmsCodeInputView.setCursorPosition(mMobileSmsCodeInputView.getText().length());
        } else {
            // This is the only place in this class that changes the button's visibility, and it is
            // what turns off the automatic submit.
            mLoginBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getText();
    }

    @Override
    public void setSendSmsListener(ActionCallback callback) {
        mMobileSmsCodeInputView.setSendCallback(callback);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mMobileSmsCodeInputView.updateTimestamp();
    }
    
}
