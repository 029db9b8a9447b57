/*
 * Once the presenter starts, it forwards every click event from the ClickableView, together with
 * its bundle, as a flagged event for the base presenter to route.
 */
package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;

import account.ui.view.ClickableView;

/**
 * 登录页的选择列表控制器
 */
public class LoginWayPresenter extends BaseLoginPresenter<ClickableView> {

    @Override
    public void onStart() {
        super.onStart();
        view.setClickListener(new ClickableView.ClickListener() {
            @Override
            public void onClick(String event, Bundle data) {
                LoginWayPresenter.this.sendEventWithFlag(event, data, true);
            }
        });
    }
}
