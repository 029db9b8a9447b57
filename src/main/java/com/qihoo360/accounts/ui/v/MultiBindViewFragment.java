/*
 * Shows a bind-phone page with a prompt supplied by the presenter, a protocol checkbox, a continue
 * button and a help button that opens an in-app web page. The root view is inflated and wired
 * once, then reused on later calls. The presenter sets the prompt with showPrompt, installs the
 * continue action with onContinueButtonClick and can read the checkbox through isProtocolChecked.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import account.ui.res.AccountStringIds;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import accounts.dialog.error.BrowserUtils;
import account.ui.view.ContinueView;
import ui.skin.SkinUtils;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.MultiBindPresenter;
import com.qihoo360.accounts.ui.widget.SubtitleTitleBar;

@PageRegistry(MultiBindPresenter.class)
public class MultiBindViewFragment extends BasePage implements ContinueView {
    private View mRootView;
    private TextView mPromptContentView;
    private CheckBox mCheckView;
    private Button mContinueBtn;
    /**
     * Bundle received in onCreateView, kept so initViews can read the title key from it.
     */
    private Bundle mArgsBundle;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mArgsBundle = savedInstanceState;
        // initViews runs only on first inflation; a reused root keeps the listeners and view
        // references from that first setup.
        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_multi_bind, container, false);
            initViews();
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initViews() {
        // The title is looked up under the bundle key, with the bind-phone string resource passed
        // as the default.
        new SubtitleTitleBar(this, mRootView, mArgsBundle).setTitleFromBundle(
                mArgsBundle,
                "qihoo_account_bind_mobile_page_title",
                AccountStringIds.qihoo_accounts_bind_phone_title
        );
        mPromptContentView = (TextView) mRootView.findViewById(ViewIds.prompt_content_view);
        mCheckView = (CheckBox) mRootView.findViewById(ViewIds.protocol_checkbox);
        mContinueBtn = (Button) mRootView.findViewById(ViewIds.continue_btn);
        mRootView.findViewById(ViewIds.question_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds web-page arguments from a localized title and the help address, then
                // opens the page registered as "qihoo_account_web_view".
                Bundle args = BrowserUtils.buildWebBundle(
                        SkinUtils.getText(mActivity, AccountStringIds.qihoo_accounts_multi_bind_web_title),
                        "https://support.example/findpwdwap/customerhelper?client=app");
                MultiBindViewFragment.this.showView("qihoo_account_web_view", args);
            }

        });
    }

    @Override
    public void onContinueButtonClick(final ActionCallback callback) {
        mContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback leaves the button inert; each call replaces the previous
                // listener.
                if (callback != null)
                    callback.call();
            }
        });
    }

    @Override
    public boolean isProtocolChecked() {
        return mCheckView.isChecked();
    }

    @Override
    public void showPrompt(String prompt) {
        mPromptContentView.setText(prompt);
    }

}
