/*
 * Supplies the concrete title bar, dialog, select and toast view classes and the page jumper that
 * BaseAccountActivity asks for through its factory methods. It reads the launch extras and
 * attaches any UI params before the base setup runs, and it reports each resume to ResumeHelper.
 * The class is abstract, so only a subclass of it can be launched.
 */
package com.qihoo360.accounts.ui.a;

import android.os.Bundle;

import account.ui.res.ErrorDialogView;
import account.ui.res.LoadingDialogView;
import account.ui.res.PromptDialogView;
import account.ui.res.ToastDialogView;
import ui.helper.LoginUiParams;
import accounts.ui.resources.BaseAccountActivity;
import accounts.ui.resources.JumpDelegate;
import accounts.ui.resources.PageJumper;
import sdk.accounts.core.ui.page.util.ResumeHelper;
import account.ui.view.DialogView;
import account.ui.view.SelectDialogView;
import account.ui.view.TitleBarView;

public abstract class DefaultAccountActivity extends BaseAccountActivity {

    /**
     * Launch extras kept for subclasses. It stays null when the activity was started without
     * extras.
     */
    protected Bundle extras;

    @Override
    protected Class<? extends TitleBarView> getFirstPageClass() {
        return LoadingDialogView.class;
    }

    @Override
    protected Class<? extends DialogView> getPageViewClass() {
        return ErrorDialogView.class;
    }

    @Override
    protected PageJumper createJumper() {
        // Each call builds a new JumpDelegate bound to this activity.
        return new JumpDelegate(this);
    }

    @Override
    protected Class<? extends SelectDialogView> getTaskClass() {
        return PromptDialogView.class;
    }

    @Override
    protected Class<? extends DialogView> getToastViewClass() {
        return ToastDialogView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike QrcodeOkActivity this tolerates a launch with no extras; UI params are then not
        // attached. They are attached before the first page is made, so its requests carry them.
        extras = getIntent().getExtras();
        if (extras != null) {
            Bundle params = extras.getBundle("qihoo_account_custome_request_params");
            LoginUiParams.attachUiParams(params);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs after super.onResume, once the base class has finished its own resume work.
        ResumeHelper.notifyResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
