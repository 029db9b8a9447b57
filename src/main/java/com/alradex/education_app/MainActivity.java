package com.alradex.education_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import accounts.dialog.error.b_2;
import b.f.h;
import b.f.j.c_2;

import com.xupdate.utils.g;

import e.a.c.a.j;

import io.flutter.embedding.android.e_2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends e_2 {

    private static final int REQUEST_CODE_START_LOGIN = 162;
    private static final int REQUEST_CODE_MODIFY_PASSWORD = 10;

    private static app.Account account;
    static j.d_2 pendingResult;

    @Override
    public void b(io.flutter.embedding.engine.a_2 flutterEngine) {
        super.b(flutterEngine);

        account = AccountStore.loadAccount(this);

        new j(flutterEngine.d().a(), "login_channel").a((call, result)-> {
            if(call.a.equals("login")) {
                b_2 options = new b_2();
                options.a(true);
                options.b(true);
                options.a("https://portal.example/service.html", "https://portal.example/secret.html");
                Bundle bundle = options.a();

                b.d.a.e.a_2.a(this, bundle, new LoginCallback(), REQUEST_CODE_START_LOGIN);
            } else if(call.a.equals("password")) {
                if(account == null){
                    e.a.b_2.b("education", "");
                    return;
                }
                b_2 options = new b_2();
                options.a(true);
                Bundle bundle = options.a();
                b.d.a.e.a_2.a(this, bundle, REQUEST_CODE_MODIFY_PASSWORD,"", account.qid, account.qCookie, account.tCookie);
            } else {
                return;
            }

            pendingResult = result;
        });

        new j(flutterEngine.d().a(), "update_channel").a((call, result)-> {
            if(call.a.equals("update")) {
                c_2.a(true);
                c_2.b(0);

                if (h.f().b()) {
                    c_2.d("");
                    return;
                }

                h.f().c();
                h.f().b(g.e(d()));
                h.f().a(new UpdateCallback(this));
                h.f().a(new WeakReference<Context>(getApplicationContext()));
                h.f().a("https://files.example/Object.getFile/appupdate/dXBkYXRlX2luZm8uanNvbg==");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_MODIFY_PASSWORD && resultCode == RESULT_FIRST_USER) {
            Map<Object, Object> json = new HashMap<>();
            if (pendingResult != null) {
                pendingResult.a(json);
            }
            if (account != null) {
                account.qCookie = data.getStringExtra("");
                account.tCookie = data.getStringExtra("");
                AccountStore.saveAccount(this, account);
            }
            e.a.b_2.c("education", "\u4fee\u6539\u5bc6\u7801\u6210\u529f");
        } else if (requestCode == REQUEST_CODE_START_LOGIN && resultCode == RESULT_CANCELED) {
            e.a.b_2.c("education", "");
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        e.a.b_2.c("education", "main onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        e.a.b_2.c("education", "main onDestroy");
    }

    public static class LoginCallback implements b.d.a.e.p.b_2 {

        @Override
        public boolean a(b.d.a.e.p.a_2 activity, b.d.a.b.c.p.b_2 tokenInfo) {
            if (tokenInfo == null) {
                return false;
            }

            if (tokenInfo.r == null) {
                return false;
            }

            app.Account account1 = tokenInfo.a();
            account = account1;
            AccountStore.saveAccount(activity, account1);
            e.a.b_2.a("education", "handleLoginSuccess");
            if (pendingResult != null) {
                Map<Object, Object> json = jsonToMap(tokenInfo.r);
                pendingResult.a(json);
                e.a.b_2.a("education", "handleLoginSuccess map");
            }
            else {
                e.a.b_2.b("education", "handleLoginSuccess mResult == null");
            }
            return false;
        }

        @Override
        public boolean b(b.d.a.e.p.a_2 activity, b.d.a.b.c.p.b_2 tokenInfo) {
            return false;
        }

        private static HashMap<Object, Object> jsonToMap(JSONObject jsonObject) {
            HashMap<Object, Object> map = new HashMap<>();
            Iterator<String> keyIter = jsonObject.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                try {
                    Object value = jsonObject.get(key);
                    if (value instanceof JSONObject) {
                        value = jsonToMap((JSONObject) value);
                    }
                    map.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return map;
        }

        @Override
        public boolean a(int i, int i_2, String s) {
            return false;
        }

        @Override
        public boolean b(int i, int i_2, String s) {
            return false;
        }
    }
}
