/*
 * Decides after a login whether the returned TokenInfo needs a security prompt, and sends each
 * outcome back through a DialogListener. handleResult stores the token in the shared result field.
 * It then either passes the token straight to onAccountChecked or shows an error dialog. The
 * dialog's buttons arrive at onButtonClick, which either asks the host to open a page carrying the
 * token's Q and T values with request code 1, or ends the flow. When that page returns,
 * onActivityResult reports the stored token through onBindSuccess, or runs a fresh login from new
 * Q and T extras whose token goes to onAccountChecked. handleResult must run first, since the
 * other entry points read result.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import app.request.api.LoginRequest;
import app.callback.MessageHandler;
import app.model.TokenInfo;
import app.request.RequestConfig;
import accounts.ui.resources.StringIds;
import account.ui.res.ViewIds;
import ui.skin.SkinUtils;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.ErrorDialogs;
import account.prefs.SessionStore;

import org.json.JSONObject;

/**
 * 安全提示框
 */
public class AccountDialogHandler implements ErrorDialogs.ButtonListener {

    /**
     * Callbacks through which the host shows or hides loading, reports errors, opens a page from a
     * Bundle with a request code, and receives the final token.
     */
    public interface DialogListener {

        void hideLoading();

        void onError(int requestId, int errno, String errmsg, JSONObject response);

        void sendBundle(Bundle extra, int result);

        void showLoading();

        void onBindSuccess(TokenInfo info);

        void onAccountChecked(TokenInfo info);
    }

    /**
     * Token from the latest handleResult call; onButtonClick and onActivityResult read it, so it
     * is null until handleResult has run.
     */
    private TokenInfo result;
    private Dialog dialog;

    private final Activity activity;

    private final DialogListener listener;

    public AccountDialogHandler(Activity activity, DialogListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private String getString(int idRes) {
        return SkinUtils.getText(activity, idRes);
    }

    /**
     * Logs in again with the stored uid and the Q and T values from the returned page. A new token
     * goes to onAccountChecked; onFailure and onError both forward their codes to onError with a
     * null response.
     */
    private void requestLogin(String uid, String qe, String te) {
        listener.hideLoading();
        LoginRequest request = new LoginRequest(activity, RequestConfig.getInstance(), new MessageHandler() {
            @Override
            public void onFailure(int rc, int ec, String em) {
                listener.showLoading();
                listener.onError(rc, ec, em, null);
            }

            @Override
            public void onMessage(String msg) {

            }

            @Override
            public void onError(int rc, int ec, String em) {
                listener.showLoading();
                listener.onError(rc, ec, em, null);
            }

            @Override
            public void onTokenInfo(TokenInfo newTi) {
                listener.onAccountChecked(newTi);
            }
        });
        request.login(uid, qe, te);
    }

    /**
     * True only when the token asks for notice on leak and also reports a leak.
     */
    private boolean isFullyVerified(TokenInfo tokenInfo) {
        return tokenInfo.noticeWhenLeak && tokenInfo.isLeak;
    }

    private boolean isMobileVerify(TokenInfo tokenInfo) {
        return tokenInfo.noticeWhenWeak && tokenInfo.isWeak;
    }

    private boolean needsVerify(TokenInfo tokenInfo) {
        return isFullyVerified(tokenInfo) || isMobileVerify(tokenInfo);
    }

    /**
     * Picks the dialog's error code. A leak notice gives 201016 when limitWhenLeak is set, else
     * 201015. Any other case reaching here is the weak-password notice, which gives 201017.
     */
    private final void showDialog(TokenInfo tokenInfo) {
        int errno;
        if (isFullyVerified(tokenInfo)) {
            errno = tokenInfo.limitWhenLeak ? 201016 : 201015;
        } else {
            errno = 201017;
        }
        dialog = ErrorDialogs.getInstance().showErrorDialogWithTitle(activity, this, 1, 10002, errno, "");
    }

    public final void dismissDialog() {
        DialogUtils.dismissDialogSafely(activity, dialog);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the one onButtonClick passes to sendBundle, is handled here.
        if (requestCode != 1) {
            return;
        }

        dismissDialog();

        // With no success code or no data, the stored token is reported as bound; otherwise the
        // page's Q and T drive a new login for the same uid.
        if (resultCode != 1 || data == null) {
            if (listener != null) {
                listener.onBindSuccess(result);
            }
        } else {
            String q = data.getStringExtra("Q");
            String t = data.getStringExtra("T");
            requestLogin(result.uid, q, t);
        }
    }

    @Override
    public void onButtonClick(Dialog dialog, int clicked) {
        dismissDialog();
        // OK opens the password-change page with the stored token's Q, T and qid, flagged so
        // WebViewPresenter clears cookies on destroy; request code 1 brings the result back to
        // onActivityResult.
        if (clicked == ViewIds.qihoo_accounts_dialog_ok) {//去修改
            Bundle data = new Bundle();
            data.putString("title", getString(StringIds.qihoo_accounts_webview_chpwd));
            data.putString("url", "https://i.accounts.example/profile/chuserpwdwap?client=app&appJumpNotify=1&isShowSuccess=1");
            data.putString("Q", result.q);
            data.putString("T", result.t);
            data.putString("qid", result.qid);
            data.putBoolean("leak.pwd.from.login", true);
            listener.sendBundle(data, 1);

        } else {

            // Any other button: when a leak notice comes with limitWhenLeak, the stored session is
            // cleared and the token goes to onBindSuccess; otherwise login continues through
            // onAccountChecked.
            if (isFullyVerified(result) && result.limitWhenLeak) {
                // 强制修改
                new SessionStore(activity).clear();
                listener.onBindSuccess(result);
            } else {
                // 继续登录
                listener.hideLoading();
                listener.onAccountChecked(result);
            }
        }

    }

    /**
     * Entry point: stores the token, then shows loading and the prompt if either notice applies,
     * or passes the token on untouched.
     */
    public void handleResult(TokenInfo tokenInfo) {
        this.result = tokenInfo;
        if (needsVerify(result)) {
            listener.showLoading();
            showDialog(result);
        } else {
            listener.onAccountChecked(result);
        }
    }
}
