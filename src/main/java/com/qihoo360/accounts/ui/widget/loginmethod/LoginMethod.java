/*
 * Describes one login option: resource ids for its icons, texts and passive-login colour, a
 * handler that performs or redirects the login, and a key that names it in LoginMethodRegistry.
 */
package com.qihoo360.accounts.ui.widget.loginmethod;

import account.ui.view.AccountLoginPlugin;

/**
 * 描述 :登录方式基类
 */

public interface LoginMethod {
    /**
     * 按钮图标
     */
    int getButtonIcon();

    /**
     * 快速登录方式文案
     */
    int getQuickLoginTextRes();

    /**
     * 填充登录方式文案
     */
    int getAuthTextRes();

    /**
     * Returns the plugin that either builds an auth page or redirects the presenter for this
     * option.
     */
    AccountLoginPlugin getLoginHandler();

    /**
     * 登录方式图标
     */
    int getIconRes();

    /**
     * 被动登录的动态图标
     */
    int getPassiveIconRes();

    /**
     * Registry key for this option.
     */
    String getKey();

    /**
     * 被动登录图标的默认色值
     */
    int getPassiveDefault();
}
