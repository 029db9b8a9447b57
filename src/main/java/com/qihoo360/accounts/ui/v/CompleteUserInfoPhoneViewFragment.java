/*
 * Phone completion page that inflates once and shows a country-code phone input, a send-code
 * button and a skip button. The presenter reads the country code and number through the getters
 * and attaches the country picker, send and skip actions through the setters. Pressing Enter in
 * the phone field performs a click on the send button. At setup, the page moves focus to the phone
 * field and asks for the keyboard.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import account.ui.res.AccountStringIds;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import ui.helper.InputFieldHelper;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import account.ui.view.CountrySelectPhoneView;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.CompleteUserInfoPhonePresenter;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.SubtitleTitleBar;

@PageRegistry(CompleteUserInfoPhonePresenter.class)
public class CompleteUserInfoPhoneViewFragment extends BasePage
                                               implements CountrySelectPhoneView{

    private PhoneInputView mPhoneInputView;
    private View mSendSmsView;

    private View mJumpView;
    private View mRootView;

    /**
     * The same bundle supplies both the title/subtitle argument keys and the title bar's saved
     * state.
     */
    private void initView(Bundle bundle){
        SubtitleTitleBar titleBar = new SubtitleTitleBar(this, mRootView, bundle);
        titleBar.setTitle(bundle, "qihoo_account_bind_mobile_page_title", AccountStringIds.qihoo_accounts_bind_phone_title);
        titleBar.setSubtitle(bundle, "qihoo_account_bind_mobile_top_tips");
        titleBar.applyArguments(bundle);

        mPhoneInputView = new PhoneInputView(this, mRootView);

        InputFieldHelper.bindEnterKeyChain(mActivity, new InputFieldHelper.ActionCallback() {

            @Override
            public void onAction() {
                // mSendSmsView is read when Enter fires, not now, so it may be assigned below as
                // long as no Enter action happens during initView.
                mSendSmsView.performClick();
            }

        }, mPhoneInputView);
        // Focus is requested before the keyboard call at the end of initView, so the keyboard
        // targets the phone field.
        InputFieldHelper.requestFocusCompat(mPhoneInputView.getInputField());

        mSendSmsView =  mRootView.findViewById(ViewIds.send_sms_btn);
        mJumpView = mRootView.findViewById(ViewIds.qihoo_accounts_bind_phone_jump);

        InputFieldHelper.showKeyboardWhenReady(getAppViewActivity(), mPhoneInputView.getInputField());
    }

    @Override
    public String getCountryCode() {
        return mPhoneInputView.getCountryCode();
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneInputView.getText();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_complete_user_info_phone, container, false);
            // savedInstanceState is passed on to initView as the argument bundle for the title and
            // subtitle.
            initView(savedInstanceState);
        } else {
            ViewParent parent = mRootView.getParent();
            if (null != parent) {
                ViewGroup contentView = (ViewGroup) parent;
                contentView.removeView(mRootView);
            }
        }
        // On reuse the cached root view is returned after being detached from its old parent, with
        // the input still holding its previous text.
        return mRootView;
    }

    @Override
    public void setJumpBtnVisibility(int visibility) {
        mJumpView.setVisibility(visibility);
    }

    @Override
    public void setJumpClickListener(final ActionCallback listener) {
        mJumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not null-checked, so a null listener would throw when the skip button is tapped.
                listener.call();
            }
        });
    }

    @Override
    public void setSelectCountryListener(ActionCallback listener) {
        mPhoneInputView.setCountryCodeListener(listener);
    }


    @Override
    public void setSendSmsCodeListener(final ActionCallback callback) {
        mSendSmsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null callback makes the send button do nothing.
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void showCountry(String selectedCountryCode,
                            String selectedCountryName) {
        // Only the code is shown; selectedCountryName is ignored.
        mPhoneInputView.setCountryCode(selectedCountryCode);
    }

    @Override
    public void showCountrySelectView(boolean b) {
        mPhoneInputView.setCountryCodeShown(b);
    }
}
