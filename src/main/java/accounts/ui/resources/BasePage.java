/*
 * Base for one screen of the account flow, hosted by a BaseAccountActivity. Subclasses build their
 * view in onCreateView. Navigation goes through the PageJumper given to setJump, so every showView
 * and toWebView call does nothing until a jumper is set. The first-page flag also decides
 * isNotShowBack.
 */
package accounts.ui.resources;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BasePage {
    protected BaseAccountActivity mActivity;
    int mIndex;
    protected PageJumper mJump;
    String mKey;
    private boolean isFirstPage = false;

    protected abstract View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle);

    public String getKey() {
        return this.mKey;
    }

    public BaseAccountActivity getAppViewActivity() {
        return this.mActivity;
    }

    public void setActivity(BaseAccountActivity activity) {
        this.mActivity = activity;
    }

    public void setJump(PageJumper jump) {
        this.mJump = jump;
    }

    /**
     * Opens the page for key through jumpTo with a request code. The boolean overload below goes
     * through jumpToAndClear instead.
     */
    public void showView(String key, Bundle args, int requestCode) {
        if (this.mJump != null) {
            this.mJump.jumpTo(key, args, requestCode);
        }
    }

    public void showView(String key, Bundle args, boolean forResult) {
        if (this.mJump != null) {
            this.mJump.jumpToAndClear(key, args, forResult);
        }
    }

    public void showView(String key, Bundle args) {
        showView(key, args, false);
    }

    /**
     * Joins key and index with a colon, so key "login" at index 2 gives "login:2".
     */
    String generateCurrentKey() {
        return this.mKey + ":" + this.mIndex;
    }

    public void toWebView(Bundle args, int reqCode) {
        if (this.mJump != null) {
            this.mJump.jumpTo("qihoo_account_web_view", args, reqCode);
        }
    }

    public boolean isFirstPage() {
        return this.isFirstPage;
    }

    public void setFirstPage(boolean isFirstPage) {
        this.isFirstPage = isFirstPage;
    }

    /**
     * Needs setActivity first, or this throws NullPointerException.
     */
    public void backView() {
        this.mActivity.back();
    }

    public boolean isNotShowBack() {
        return this.isFirstPage;
    }
}
