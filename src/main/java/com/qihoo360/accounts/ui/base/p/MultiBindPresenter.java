package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import accounts.dialog.error.ErrorMessages;
import accounts.dialog.error.MessageManager;
import account.ui.view.ContinueView;

/**
 * The phone to bind is bound to other accounts too: the page shows the server's tips, and once
 * the user agrees and continues, the bind page (request 170) binds the phone anyway.
 */
public class MultiBindPresenter extends BasePresenter<ContinueView> {
    public static final String TIPS_KEY = "qihoo_account_multi_bind_tips";
    public static final String MOBILE_KEY = "qihoo_account_multi_bind_mobile";
    private String mobile;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        mobile = args.getString(MOBILE_KEY);
        view.showPrompt(args.getString(TIPS_KEY));
    }

    @Override
    public void onStart() {
        super.onStart();
        view.onContinueButtonClick(new ActionCallback() {
            @Override
            public void call() {
                if (!view.isProtocolChecked()) {
                    MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, 10002, 201010, ""));
                    return;
                }
                Intent data = new Intent();
                data.putExtra("data", mobile);
                listener.handleBackResult(Activity.RESULT_OK, data);
            }
        });
    }
}
