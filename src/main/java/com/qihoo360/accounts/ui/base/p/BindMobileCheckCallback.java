/*
 * Handles the server's answer to the mobile-binding check that BindMobilePresenter runs before
 * sending an SMS code, and decides whether the code is sent. Both outcomes first clear the
 * presenter's sending flag and send loading dialog. Transport or server errors only show a
 * message, while a parsed status steers the flow: a free number goes straight to sending, an
 * already-bound number asks the user through a dialog handled by CheckDialogListener, and a
 * multi-account number either opens a separate page or force-binds. The callback writes the
 * presenter's package-private fields directly.
 */
package com.qihoo360.accounts.ui.base.p;

import app.callback.ResponseHandler;
import app.request.response.DataResponse;
import accounts.ui.resources.StringIds;
import ui.skin.SkinUtils;
import accounts.dialog.error.ErrorDialogs;
import accounts.dialog.error.ErrorMessages;
import accounts.dialog.error.MessageManager;

import org.json.JSONObject;

class BindMobileCheckCallback implements ResponseHandler {
    final String mobile;
    final BindMobilePresenter presenter;

    BindMobileCheckCallback(BindMobilePresenter presenter, String mobile) {
        this.presenter = presenter;
        this.mobile = mobile;
    }

    @Override
    public void onResponse(int errorCode, int subErrorCode, String msg,
                           DataResponse response) {
        presenter.sendingSms = false;
        presenter.hideSendLoading();
        MessageManager.getInstance().showMessage(presenter.account, ErrorMessages.getErrorMessage(presenter.account, errorCode, subErrorCode, msg));
    }

    @Override
    public void onData(DataResponse response) {
        presenter.sendingSms = false;
        presenter.hideSendLoading();
        JSONObject json = response.getJsonData();
        // A missing status reads as 0 through optInt, so a body without it takes the same path as
        // a free number.
        int status = json.optInt("status");
        switch (status) {
        case (0):
            presenter.mobileChecked = true;
            presenter.submitBind(mobile);
            break;
        case (1):
            presenter.mobileChecked = false;
            MessageManager.getInstance().showMessage(presenter.account, SkinUtils.getText(presenter.account, StringIds.qihoo_accounts_toast_cannot_unbind));
            break;
        case (2):
            presenter.dialog = ErrorDialogs.getInstance().showBindMobileDialog(
                    presenter.account, new CheckDialogListener(this), 11);
            break;
        case (3):
            // Only an explicit show_tips of 1 opens the tips page; the tips and mobile go into the
            // presenter's argument bundle, which is passed to that page, and its result returns to
            // onActivityResult under code 170.
            boolean showTips = json.optInt("show_tips", 0) == 1;
            if (showTips) {
                final String tips = json.optString("tips");
                presenter.savedState.putString(MultiBindPresenter.TIPS_KEY, tips);
                presenter.savedState.putString(MultiBindPresenter.MOBILE_KEY, mobile);
                presenter.sendEventWithCode("qihoo_account_multi_bind_view", presenter.savedState, 170);
            } else {
                presenter.forceBind(mobile);
            }
            break;
        default:
            MessageManager.getInstance().showMessage(presenter.account, SkinUtils.getText(presenter.account, StringIds.qihoo_accounts_dialog_error_bad_data));
            break;
        }
    }
}
