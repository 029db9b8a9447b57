/*
 * Shows the login methods named in a pipe-separated key string. The first key that resolves to a
 * known method fills the main login button, and up to three more known methods are inflated as
 * items in the other-methods layout. Keys are resolved through a per-instance cache backed by the
 * LoginMethodRegistry. Every button and item reports its method's key and login handler to the
 * listener from setAuthClickListener. That listener is read at click time, so it may be set before
 * or after setLoginMethods.
 */
package com.qihoo360.accounts.ui.widget;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.qihoo360.accounts.ui.widget.loginmethod.LoginMethod;
import com.qihoo360.accounts.ui.widget.loginmethod.LoginMethodRegistry;
import java.util.HashMap;
import java.util.Map;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import accounts.ui.resources.BasePage;
import ui.skin.SkinUtils;
import account.ui.view.AuthClickSource;

public class LoginMethodsView {

    private BasePage page;

    /**
     * Keyed by method key and filled by findMethod, including for keys the registry does not know.
     */
    private Map<String, LoginMethod> methodCache = new HashMap<String, LoginMethod>();

    private ViewGroup otherMethodsLayout;

    private View loginButton;

    private AuthClickSource.AuthClickListener listener;

    private TextView loginButtonText;

    private ImageView loginButtonIcon;

    private View rootView;

    public LoginMethodsView(BasePage page, View rootView) {
        this.page = page;
        this.rootView = rootView;
        loginButton = this.rootView.findViewById(ViewIds.qihoo_accounts_main_login_btn);
        loginButtonIcon = (ImageView) this.rootView.findViewById(ViewIds.qihoo_accounts_main_login_btn_img);
        loginButtonText = (TextView) this.rootView.findViewById(ViewIds.qihoo_accounts_main_login_btn_show_name);
        otherMethodsLayout = (ViewGroup) this.rootView.findViewById(ViewIds.qihoo_accounts_other_login_methods_layout);
    }

    /**
     * Walks the keys from index i and recurses past any key that does not resolve. It returns the
     * index bound to the main button, or login_methods.length when no key resolves, in which case
     * the button is left untouched.
     */
    private int bindMainButton(String[] login_methods, int i) {
        if (i >= login_methods.length) {
            return i;
        }
        final LoginMethod method = findMethod(login_methods[i]);
        if (method == null) {
            return bindMainButton(login_methods, i + 1);
        }
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAuthClick(method.getKey(), method.getLoginHandler());
                }
            }
        });

        loginButtonIcon.setImageDrawable(SkinUtils.getDrawable(page.getAppViewActivity(),
                method.getPassiveIconRes()));
        loginButtonIcon.setColorFilter(SkinUtils.getColor(page.getAppViewActivity(),
                method.getPassiveDefault()));
        loginButtonText.setText(SkinUtils
                .getText(page.getAppViewActivity(), method.getQuickLoginTextRes()));
        return i;
    }

    /**
     * Null methods, which come from unknown keys, add nothing; each inflated item is added with
     * match-parent width and weight 1.
     */
    private void addOtherMethod(final LoginMethod method) {
        if (method == null) {
            return;
        }
        View item = LayoutInflater.from(page.getAppViewActivity()).inflate(
                LayoutIds.qihoo_accounts_other_login_item, otherMethodsLayout, false);
        ImageView icon = (ImageView) item.findViewById(ViewIds.qihoo_accounts_other_login_icon);
        icon.setImageDrawable(SkinUtils.getDrawable(page.getAppViewActivity(), method.getIconRes()));
        TextView title = (TextView) item.findViewById(ViewIds.qihoo_accounts_other_show_name);
        title.setText(SkinUtils.getText(page.getAppViewActivity(), method.getAuthTextRes()));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1.0f;
        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAuthClick(method.getKey(), method.getLoginHandler());
                }
            }
        });
        otherMethodsLayout.addView(item, lp);
    }

    /**
     * Checks the cache before asking the registry singleton, then stores the result, so later
     * lookups of the same key reuse it.
     */
    private LoginMethod findMethod(String key) {
        LoginMethod method = methodCache.get(key);
        if (method == null) {
            method = LoginMethodRegistry.getInstance().getLoginMethod(key);
        }

        methodCache.put(key, method);
        return method;
    }

    public void setAuthClickListener(AuthClickSource.AuthClickListener l) {
        listener = l;
    }

    public void setLoginMethods(String login_methods) {
        if (TextUtils.isEmpty(login_methods)) {
            return;
        }
        // The key string is split on the literal '|' character; the backslashes escape it because
        // split takes a regular expression.
        String[] methods = login_methods.split("\\|");
        if (methods == null || methods.length < 0) {
            return;
        }

        // Example: for keys a|x|b|c|d|e where only x is unknown, a goes on the main button. The
        // loop skips x without counting it and adds b, c and d, then stops before e once count
        // reaches 4.
        int i = bindMainButton(methods, 0);
        int count = 1;

        // the first known method goes on the main button, at most three known ones follow
        for (i++; i < methods.length && count < 4; i++) {
            LoginMethod method = findMethod(methods[i]);
            if (method != null) {
                count++;
            }
            addOtherMethod(method);
        }
    }
}
