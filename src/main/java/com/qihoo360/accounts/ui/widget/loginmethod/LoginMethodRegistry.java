/*
 * Maps login type keys to LoginMethod classes and hands out a fresh instance per request, through
 * one lazily created registry.
 */
package com.qihoo360.accounts.ui.widget.loginmethod;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述 :登录方式注册类
 */

public class LoginMethodRegistry {
    /**
     * Filled once by the constructor. Keys are case sensitive, so "qq" and "QQ" are different
     * types.
     */
    private Map<String, Class<? extends LoginMethod>> loginMethods;

    private LoginMethodRegistry() {
        registerMethods();
    }

    private void registerMethods(){
        if (loginMethods == null) {
            loginMethods = new HashMap<>();
        }
        loginMethods.put("SMS", SmsLoginMethod.class);
        loginMethods.put("qq", QqLoginMethod.class);
        loginMethods.put("Sina", SinaLoginMethod.class);
        loginMethods.put("weixin", WeixinLoginMethod.class);
        loginMethods.put("PhonePwd", PhonePwdLoginMethod.class);
        loginMethods.put("default_360", DefaultAccountLoginMethod.class);
    }


    public static LoginMethodRegistry getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Looks up the class and creates it with its no-argument constructor on each call, so callers
     * never share instances. A null or unknown type, or any failure while instantiating, returns
     * null, so callers must check the result.
     */
    public LoginMethod getLoginMethod(String type) {
        try {
            Class<? extends LoginMethod> methodClass = loginMethods.get(type);
            if (methodClass == null) {
                return null;
            }
            return methodClass.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The JVM initializes this holder, and with it the registry, once, on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        public static final LoginMethodRegistry instance = new LoginMethodRegistry();
    }
}
