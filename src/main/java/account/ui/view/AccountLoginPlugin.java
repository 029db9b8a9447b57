package account.ui.view;

import android.content.Context;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.p.BasePresenter;
import login.callback.LoginErrorListener;
import social.auth.AuthListener;

/**
 * 登录插件
 */
public interface AccountLoginPlugin {

    /**
     * 是否启用
     */
    boolean isEnabled();

    /**
     * 创建登录页面
     */
    AuthListener createPage(Context c, Bundle i, LoginErrorListener l);

    /**
     * 拦截scheme
     */
    boolean interceptScheme(String u, BasePresenter p, Bundle i);
}
