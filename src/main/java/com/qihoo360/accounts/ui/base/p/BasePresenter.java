/*
 * Base class for presenters: it holds the host activity, a view of type VIEW and a PageJumper, and
 * turns navigation requests into jumps through that PageJumper. Each navigation method does
 * nothing while no PageJumper is set. The lifecycle hooks are empty defaults for subclasses,
 * except that onDestroy drops the view and activity references.
 */
package com.qihoo360.accounts.ui.base.p;

import android.content.Intent;
import android.os.Bundle;

import accounts.ui.resources.BaseAccountActivity;
import accounts.ui.resources.PageJumper;

public abstract class BasePresenter<VIEW> {

    protected BaseAccountActivity account;
    protected VIEW view;
    protected PageJumper listener;

    public void sendBundle(Bundle bundle, int requestCode) {
        if (listener != null) {
            // Always targets the web-view page, passing the request code so its result comes back
            // to the caller.
            listener.jumpTo("qihoo_account_web_view", bundle, requestCode);
        }
    }

    public void sendEvent(String event, Bundle data) {
        sendEventWithFlag(event, data, false);
    }

    public void sendEventWithCode(String event, Bundle data, int requestCode) {
        if (listener != null) {
            listener.jumpTo(event, data, requestCode);
        }
    }

    public void sendEventWithFlag(String event, Bundle data, boolean clearTop) {
        if (listener != null) {
            listener.jumpToAndClear(event, data, clearTop);
        }
    }

    public void setListener(PageJumper listener) {
        this.listener = listener;
    }

    public void setView(VIEW view) {
        this.view = view;
    }

    public void setAccount(BaseAccountActivity account) {
        this.account = account;
    }

    public void onStart() {

    }

    /**
     *
     * @return 是否处理了返回
     */
    public boolean onBackPressed() {
        // False leaves back handling to the caller; subclasses return true once they have consumed
        // the press.
        return false;
    }

    public void onStop() {

    }

    public void onDestroy() {
        view = null;
        account = null;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onActivityResult(int resultCode, int requestCode, Intent data) {

    }

}
