/*
 * Builds the SMS login entry page, where the user types a phone number with an optional country
 * code and taps the send button, with other login ways and auto-filled account items shown
 * alongside. The page implements several view interfaces: country selection, phone input and SMS
 * sending, login-way clicks and auto-fill item clicks. The three presenters in the registry
 * annotation call into these methods. onCreateView stores the arguments before initViews because
 * initAccountLoginTV and the title setup read the field, not the parameter. The setters and
 * getters use widgets created in initViews and need onCreateView to have run first.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import account.ui.res.AccountStringIds;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import ui.helper.InputFieldHelper;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import account.ui.view.AuthClickSource;
import account.ui.view.ChangeCountryView;
import account.ui.view.ClickableView;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.LoginWayPresenter;
import com.qihoo360.accounts.ui.base.p.SmsPhonePresenter;
import com.qihoo360.accounts.ui.widget.LoginInputPanel;
import com.qihoo360.accounts.ui.widget.LoginWayChooser;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.SubtitleTitleBar;

@PageRegistry({ SmsPhonePresenter.class, AuthLoginByAutoCompleteInfoPresenter.class,
               LoginWayPresenter.class })
public class SmsPhoneViewFragment extends BasePage implements ChangeCountryView,
        AuthClickSource, ClickableView {

    // Created once and reused across onCreateView calls, so the widgets below are built a single
    // time.
    private View mRootView;

    //用户输入手机号
    private PhoneInputView mPhoneInputView;

    //自动填充信息
    private LoginInputPanel mAuthLoginInputView;

    private Button mSendMsgBtn;

    private LoginWayChooser mLoginWayView;

    private TextView mAccounhelpTV;
    private ProtocolView mProtocolView;
    private TextView mAccountLoginTV;

    private Bundle mArgsBundle;

    @Override
    protected View onCreateView(LayoutInflater inflater,
                                         ViewGroup container,
                                         Bundle args) {
        // Must be set before initViews: the title setup and initAccountLoginTV read this field,
        // and a null here on first inflation would throw.
        mArgsBundle = args;

        if (null == mRootView) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_sms_phone_view, container, false);
            initViews(args);
        } else {
            // A cached root may still be attached to its last container; a View can have only one
            // parent, so it is detached before being returned.
            ViewParent parent = mRootView.getParent();
            if (null != parent) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        return mRootView;
    }

    private void initAccountLoginTV() {
        mAccountLoginTV = (TextView) mRootView.findViewById(ViewIds.account_login_btn);
        // The flag defaults to false, so the account-login link is shown unless the caller asks to
        // hide it.
        if (mArgsBundle.getBoolean("qihoo_account_is_hide_account_login", false)) {
            mAccountLoginTV.setVisibility(View.GONE);
        } else {
            mAccountLoginTV.setVisibility(View.VISIBLE);
            mAccountLoginTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read when the link is tapped, so it passes the arguments from
                    // the most recent onCreateView call, not necessarily the ones used to build
                    // the page.
                    showView("qihoo_account_phone_pwd_login_view", mArgsBundle, true);
                }
            });
        }
    }

    private void initLoginWay() {
        mLoginWayView = new LoginWayChooser(this, mRootView, mArgsBundle);
        // Uses the same page key that is later passed to the auto-fill panel's showItems.
        mLoginWayView.showLoginWays("qihoo_account_sms_phone_login_view");
    }

    private void initViews(Bundle args) {

        SubtitleTitleBar titleBar = new SubtitleTitleBar(this, mRootView, args);
        titleBar.setTitleFromArgs(mArgsBundle, "qihoo_account_phone_login_page_title", AccountStringIds.qihoo_accounts_sms_verify_login_item);
        titleBar.setSubtitle(mArgsBundle, "qihoo_account_phone_login_page_sub_title", AccountStringIds.qihoo_accounts_default_sub_title);
        titleBar.checkCloseHidden(args);

        // views
        mPhoneInputView = new PhoneInputView(this, mRootView);

        // The send-SMS button uses the login_btn id from the layout; its action comes from
        // setSendSmsListener.
        mSendMsgBtn = (Button) mRootView.findViewById(ViewIds.login_btn);

        initAccountLoginTV();

        initLoginWay();

        // 自动填充信息
        mAuthLoginInputView = new LoginInputPanel(this, mRootView);
        mAuthLoginInputView.showItems("qihoo_account_sms_phone_login_view");

        String license = args.getString("qihoo_account_license_url");
        String privacy = args.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, mRootView, license, privacy);

        //回车提交
        InputFieldHelper.bindEnterKeyChain(mActivity, new InputFieldHelper.ActionCallback() {
            @Override
            public void onAction() {
                // Enter in the phone field clicks the send button, so it runs the callback from
                // setSendSmsListener, or does nothing if that has not been set yet.
                mSendMsgBtn.performClick();
            }
        }, mPhoneInputView);
    }

    @Override
    public void showCountrySelectView(boolean visible) {
        mPhoneInputView.setCountryCodeShown(visible);
    }

    @Override
    public void updateSelectedCountryInfo(String shortCode, String counntryName) {
        // Only the short code is shown; the country name argument is not used.
        mPhoneInputView.setCountryCode(shortCode);
    }

    @Override
    public void setCountryAction(final ActionCallback listener) {
        mPhoneInputView.setCountryCodeListener(listener);

    }

    @Override
    public void setLastLoginPhoneNumber(String lastAccount, String lastAccountFlag, String lastPhoneNumber) {
        // The flag argument is not used; only the other two values fill the country code and
        // number fields.
        mPhoneInputView.setCountryCode(lastAccount);
        mPhoneInputView.setText(lastPhoneNumber);
    }

    @Override
    public void setSendSmsListener(final ActionCallback listener) {

        // Each call replaces the previous click listener; a null listener leaves the button
        // clickable but without effect.
        mSendMsgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.call();
                }

            }
        });

    }

    @Override
    public String getPhoneNumber() {
        // Returns only the number field's text; the country code is read separately through
        // getCountryCode.
        return mPhoneInputView.getText();
    }

    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    public String getCountryCode() {
        return mPhoneInputView.getCountryCode();
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        mPhoneInputView.setText(phoneNumber);
        // Moves the cursor to the end of the filled number so typing continues after it.
        InputFieldHelper.moveCursorToEnd(mPhoneInputView.getInputField());
    }

    @Override
    public void setClickListener(ClickListener listener) {
        // Login-way clicks go to the chooser built in initLoginWay, and auto-fill item clicks go
        // to the panel in setAuthClickListener below.
        mLoginWayView.setLoginWayListener(listener);
    }

    @Override
    public void setAuthClickListener(AuthClickListener listener) {
        mAuthLoginInputView.setItemListener(listener);
    }

}
