package accounts.sdk.ui.core.page.login.callback;

import android.content.Context;
import android.os.Bundle;

import login.callback.AbstractLoginCallback;
import login.callback.LoginErrorListener;

/**
 * Stand-in for the social-login SDK's QQ sign-in page (the QQ service is not rebuilt): it only
 * hands the SDK's error on to the page's listener, as a third-party error (10003).
 */
public class QqLoginPage extends AbstractLoginCallback {
    public QqLoginPage(Context context, Bundle extraData, LoginErrorListener listener) {
        super(context, extraData, listener);
    }

    @Override
    protected int getErrorCode() {
        return 10003;
    }
}
