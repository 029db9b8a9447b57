/*
 * Builds and starts the intents that open the account screens, each for a result under the
 * caller's request code. The activity class comes from ActivityClassResolver, chosen by a
 * full-page flag read from the caller's bundle. The screen to show first travels as a string
 * extra. Login can open a fixed page or a page picked from the login type held in SessionStore,
 * while the web and bind-mobile entries add their own parameters on top of the caller's bundle.
 */
package account.ui.res;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import accounts.ui.resources.PageResultHandler;
import accounts.dialog.error.BrowserUtils;
import account.prefs.SessionStore;
import ui.helper.ActivityClassResolver;

import com.qihoo360.accounts.ui.a.EmptyViewDialogAddAccountActivity;
import com.qihoo360.accounts.ui.base.p.FlowBindMobilePresenter;
import com.qihoo360.accounts.ui.base.p.ResultCallback;

public class AccountLauncher {

    /**
     * A null bundle counts as not full page. The first-page and callback extras are put after the
     * bundle's extras, so they replace any same-named keys the caller supplied.
     */
    public static Intent createIntent(Context context, Bundle bundle, PageResultHandler resultHandler, String firth) {

        // 根据模式选择界面
        Class<?> uiClass = ActivityClassResolver.getSsoAddAccountActivity(bundle != null && bundle.getBoolean("qihoo_account_is_full_page"));
        Intent intent = new Intent(context, uiClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null)
            intent.putExtras(bundle);
        intent.putExtra("qihoo_account_first_page", firth);
        intent.putExtra("qihoo_account_callback_listener", resultHandler);

        return intent;
    }

    /**
     * Maps the stored login type to a first-page name. One recognised value selects the account
     * login page and PhonePwd selects the phone and password page. Any other value, including an
     * empty one, falls through to the SMS login page.
     */
    private static String resolveLoginView(Activity activity) {
        if (!TextUtils.isEmpty((String) new SessionStore(activity).load())) {
            String loginType = (String) new SessionStore(activity).load();
            if (!TextUtils.isEmpty(loginType)) {
                switch (loginType) {
                    case "default_360": {
                        return "qihoo_account_login_view";
                    }
                    case "PhonePwd": {
                        return "qihoo_account_phone_pwd_login_view";
                    }
                }
            }
        }

        // 其他类型（含短信）使用短信登录页
        return "qihoo_account_sms_phone_login_view";
    }

    public static void startWebView(Activity activity, Bundle bundle, int requestCode, String title, String qid, String q, String t) {
        String url = "https://account.example/profile/chuserpwdwap?client=app&appJumpNotify=1&isShowSuccess=1";
        startWebView(activity, bundle, requestCode, title, url, qid, q, t);
    }

    public static void startWebView(Activity activity, Bundle bundle, int requestCode, String title, String url, String qid, String q, String t) {

        Class<?> uiClass = ActivityClassResolver.getSsoAddAccountActivity(bundle != null && bundle.getBoolean("qihoo_account_is_full_page", false));
        Intent intent = new Intent(activity, uiClass);
        // Layering order decides which value wins. The web title and address go in first, the
        // caller's bundle may overwrite them, and the Q, T, qid and first-page entries written
        // last overwrite both.
        Bundle params = BrowserUtils.buildWebBundle(title, url);//网页参数传入
        if (bundle != null)
            params.putAll(bundle);
        params.putString("Q", q);
        params.putString("T", t);
        params.putString("qid", qid);
        params.putString("qihoo_account_first_page", "qihoo_account_web_view");
        intent.putExtras(params);

        activity.startActivityForResult(intent, requestCode);
    }

    public static void startLogin(Activity activity, Bundle bundle, PageResultHandler callbackClass, int requestCode) {
        String first = "qihoo_account_login_view"; //登录入口
        Intent intent = createIntent(activity, bundle, callbackClass, first);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startBindMobile(Activity activity, Bundle bundle, ResultCallback unBindMobileClass, int requestCode, String undeterminedContent, String mobileBindCheck) {
        Intent intent = new Intent(activity, EmptyViewDialogAddAccountActivity.class);
        if (bundle != null)
            intent.putExtras(bundle);
        intent.putExtra("qihoo_account_first_page", "qihoo_account_flow_bind_mobile_empty");
        // The presenter's arguments are merged after the first-page extra, so any same-named key
        // they contain takes precedence over it.
        intent.putExtras(FlowBindMobilePresenter.newArguments(unBindMobileClass, undeterminedContent, mobileBindCheck));
        activity.startActivityForResult(intent, requestCode);
    }

    //登录入口
    public static void startLoginByType(Activity activity, Bundle bundle, PageResultHandler resultHandler, int requestCode) {
        String firth = resolveLoginView(activity);
        Intent intent = createIntent(activity, bundle, resultHandler, firth);
        activity.startActivityForResult(intent, requestCode);
    }
}
