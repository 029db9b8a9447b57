/*
 * Captcha-verification page that inflates once and shows a captcha image with an input field and a
 * send button. The presenter supplies the image and its refresh action through showCaptcha and the
 * send action through setSendSmsListener. It reads the typed text through getCaptcha. These calls
 * use fields set in initViews, so onCreateView must come first. Pressing Enter in the field
 * performs a click on the send button.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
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
import account.ui.view.CaptchaView;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.CaptchaVerifyPresenter;
import com.qihoo360.accounts.ui.widget.CaptchaWidget;
import com.qihoo360.accounts.ui.widget.SubtitleTitleBar;

@PageRegistry(CaptchaVerifyPresenter.class)
public class CaptchaVerifyViewFragment extends BasePage
        implements CaptchaView {

    private CaptchaWidget mCaptchaInputView;
    private Button mSendMsgBtn;

    private View mRootView;
    private Bundle mArgsBundle;

    private void initViews(Bundle savedInstanceState) {

        SubtitleTitleBar titleBar = new SubtitleTitleBar(this, mRootView, savedInstanceState);
        titleBar.setTitle(mArgsBundle, "qihoo_account_sms_captcha_verify_page_title", AccountStringIds.qihoo_accounts_sms_captcha_verify_login_item);
        // Unlike setSubtitle on the bind pages, this call also passes a default string resource
        // for the subtitle.
        titleBar.setSubtitleWithDefault(mArgsBundle, "qihoo_account_sms_captcha_verify_page_sub_title", AccountStringIds.qihoo_accounts_sms_captcha_verify_login_sub_item);

        mCaptchaInputView = new CaptchaWidget(this, mRootView);
        mSendMsgBtn = (Button) mRootView.findViewById(ViewIds.login_btn);


        InputFieldHelper.bindEnterKeyChain(mActivity, new InputFieldHelper.ActionCallback() {

            @Override
            public void onAction() {
                mSendMsgBtn.performClick();
            }

        }, mCaptchaInputView);

        // The captcha field is the page's only input, so the keyboard is requested for it at
        // setup.
        InputFieldHelper.showKeyboardWhenReady(getAppViewActivity(), mCaptchaInputView.getInputField());
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getText();
    }

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Updated on every call, but initViews reads it only when the view is first inflated.
        mArgsBundle = bundle;
        if (mRootView == null) {
            mRootView = layoutInflater.inflate(LayoutIds.view_fragment_captcha_verify, viewGroup, false);
            initViews(bundle);

        } else {
            ViewParent parent = mRootView.getParent();
            if (null != parent) {
                ViewGroup contentView = (ViewGroup) parent;
                contentView.removeView(mRootView);
            }
        }

        return mRootView;
    }

    @Override
    public void setSendSmsListener(final ActionCallback callback) {

        mSendMsgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null callback leaves the send button without effect.
                if (null != callback) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void showCaptcha(Bitmap bitmap, ActionCallback refreshCallback) {
        // The image is shown and the refresh callback replaced on each call, so the most recent
        // callback from the presenter is the one used.
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setRefreshCallback(refreshCallback);
    }
}
