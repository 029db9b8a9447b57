/*
 * Shows an entry page with two buttons for choosing how to change the password, by phone or by
 * email. The fragment is its own click listener and opens the matching view by name, passing along
 * the bundle saved in initViews. initViews runs on every onCreateView call, so the title bar is
 * recreated and the listeners are set again on the kept buttons.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import account.ui.res.AccountStringIds;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import accounts.ui.resources.BasePage;

import com.qihoo360.accounts.ui.widget.TitleBar;

public class ModifyPwdEnterViewFragment extends BasePage implements View.OnClickListener {

    private Button                      mModifyPwdPhoneBtn;
    private Button                      mModifyPwdEmailBtn;

    private View    mRootView;
    private TitleBar	mTitleBar;
    /**
     * Bundle from the latest onCreateView call, forwarded unchanged to whichever page is opened.
     */
    private Bundle     mBundle;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_modify_pwd_enter, container, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        initViews(savedInstanceState);
        return mRootView;
    }


    @Override
    public void onClick(View v) {
        
        // Dispatch is by view id; a click from any other view does nothing.
        if (v.getId() == ViewIds.reset_pwd_phone_btn) {
            showView("qihoo_account_modify_password_view", mBundle);
        } else if (v.getId() == ViewIds.reset_pwd_email_btn) {
            showView("qihoo_account_modify_password_email_view", mBundle);
        }
    }

    private void initViews(Bundle bundle) {
    	// Saved first so onClick can forward the same bundle to the next page.
    	mBundle = bundle;
    	mTitleBar =  new TitleBar(this, mRootView, bundle);
        mTitleBar.setTitleRes(AccountStringIds.qihoo_accounts_modify_pwd_title);
        mModifyPwdPhoneBtn = (Button) mRootView.findViewById(ViewIds.reset_pwd_phone_btn);
        mModifyPwdEmailBtn = (Button) mRootView.findViewById(ViewIds.reset_pwd_email_btn);

        mModifyPwdPhoneBtn.setOnClickListener(this);
        mModifyPwdEmailBtn.setOnClickListener(this);
    }

	@Override
	public boolean isNotShowBack() {
		return false;
	}
}
