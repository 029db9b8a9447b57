/*
 * Base AccountLoginPlugin that is always enabled and intercepts no scheme, so subclasses only have
 * to supply createPage.
 */
package account.ui.view;

import android.os.Bundle;

import com.qihoo360.accounts.ui.base.p.BasePresenter;

/**
 * 默认实现登录插件
 */
public abstract class DefaultLoginPlugin implements AccountLoginPlugin {

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean interceptScheme(String u, BasePresenter p, Bundle i) {
        return false;
    }
}
