/*
 * Hosts the Flutter UI and exposes two method channels. "login_channel" answers "login" by opening
 * the account login screen with a LoginCallback. It answers "password" by opening a web view built
 * from the stored account's qid and cookies. Each reply is delivered later through the shared
 * static pendingResult. A successful login replaces the static account, saves it through
 * AccountStore and returns the token JSON as a map. A password change comes back through
 * onActivityResult, which stores the new cookies. "update_channel" replies at once and then starts
 * an update check whose failures go to UpdateCallback.
 */
package com.alradex.education_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import account.ui.res.AccountLauncher;
import accounts.dialog.error.LoginOptionsBuilder;
import accounts.ui.resources.BaseAccountActivity;
import accounts.ui.resources.PageResultHandler;
import app.logging.UpdateLog;
import app.model.TokenInfo;

import com.xupdate.Updater;
import com.xupdate.utils.UpdateUtils;

import io.flutter.Log;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FlutterActivity {

    private static final int REQUEST_CODE_START_LOGIN = 162;
    private static final int REQUEST_CODE_MODIFY_PASSWORD = 10;

    /**
     * Both fields are static so the static LoginCallback can read and set them. pendingResult is
     * the Flutter call still waiting for the login or password screen to finish.
     */
    private static app.Account account;
    static MethodChannel.Result pendingResult;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        // Loads the saved account before any channel call, so "password" works without a fresh
        // login once an account has been saved.
        account = AccountStore.loadAccount(this);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "login_channel").setMethodCallHandler((call, result)-> {
            if(call.method.equals("login")) {
                LoginOptionsBuilder options = new LoginOptionsBuilder();
                options.setFullPage(true);
                options.setHideCloseImg(true);
                options.setAgreementUrls("https://portal.example/service.html", "https://portal.example/secret.html");
                Bundle bundle = options.build();

                AccountLauncher.startLogin(this, bundle, new LoginCallback(), REQUEST_CODE_START_LOGIN);
            } else if(call.method.equals("password")) {
                // Without an account there is no qid or cookie to pass, so nothing is launched and
                // pendingResult is left unchanged.
                if(account == null){
                    Log.e("education", "");
                    return;
                }
                LoginOptionsBuilder options = new LoginOptionsBuilder();
                options.setFullPage(true);
                Bundle bundle = options.build();
                AccountLauncher.startWebView(this, bundle, REQUEST_CODE_MODIFY_PASSWORD,"", account.qid, account.qCookie, account.tCookie);
            } else {
                return;
            }

            // Only the two launched methods reach this line, so pendingResult always belongs to
            // the most recent login or password call.
            pendingResult = result;
        });

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "update_channel").setMethodCallHandler((call, result)-> {
            if(call.method.equals("update")) {
                // The Flutter side is answered before the check starts, so it never waits on the
                // update itself.
                result.success(null);
                UpdateLog.setEnabled(true);
                UpdateLog.setMinLevel(0);

                // A check already in progress is left alone instead of being reset.
                if (Updater.get().isBusy()) {
                    UpdateLog.warn("");
                    return;
                }

                Updater.get().reset();
                Updater.get().setCacheDir(UpdateUtils.getCacheDir(getContext()));
                Updater.get().setFailureListener(new UpdateCallback(this));
                Updater.get().setContext(new WeakReference<Context>(getApplicationContext()));
                Updater.get().check("https://files.example/Object.getFile/appupdate/dXBkYXRlX2luZm8uanNvbg==");
            } else {
                result.notImplemented();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_FIRST_USER from the password web view answers the pending call with an empty map.
        // It also copies the returned "Q" and "T" cookies into the account and saves it, so the
        // next loadAccount sees them.
        if (requestCode == REQUEST_CODE_MODIFY_PASSWORD && resultCode == RESULT_FIRST_USER) {
            Map<Object, Object> json = new HashMap<>();
            if (pendingResult != null) {
                pendingResult.success(json);
            }
            if (account != null) {
                account.qCookie = data.getStringExtra("Q");
                account.tCookie = data.getStringExtra("T");
                AccountStore.saveAccount(this, account);
            }
            Log.i("education", "\u4fee\u6539\u5bc6\u7801\u6210\u529f");
        } else if (requestCode == REQUEST_CODE_START_LOGIN && resultCode == RESULT_CANCELED) {
            Log.i("education", "");
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes this instance at once
        // and skips the rest of onCreate.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        Log.i("education", "main onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("education", "main onDestroy");
    }

    public static class LoginCallback implements PageResultHandler {

        @Override
        public boolean onPageResult(BaseAccountActivity activity, TokenInfo tokenInfo) {
            if (tokenInfo == null) {
                return false;
            }

            // Without the raw JSON there is nothing to return to Flutter, so neither the account
            // nor the stored copy changes.
            if (tokenInfo.originalJson == null) {
                return false;
            }

            app.Account account1 = tokenInfo.toAccount();
            // Updating the static field as well as the stored copy lets a later "password" call
            // use this login straight away.
            account = account1;
            AccountStore.saveAccount(activity, account1);
            Log.d("education", "handleLoginSuccess");
            if (pendingResult != null) {
                Map<Object, Object> json = jsonToMap(tokenInfo.originalJson);
                pendingResult.success(json);
                Log.d("education", "handleLoginSuccess map");
            }
            else {
                Log.e("education", "handleLoginSuccess mResult == null");
            }
            return false;
        }

        @Override
        public boolean onPageCancel(BaseAccountActivity activity, TokenInfo tokenInfo) {
            return false;
        }

        /**
         * Nested JSON objects become nested HashMaps, so Flutter receives a plain map tree. Any
         * other value is stored exactly as get returns it. A key whose lookup throws is skipped
         * after its stack trace is printed.
         */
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
        public boolean onResultCode(int i, int i_2, String s) {
            return false;
        }

        @Override
        public boolean onResultCancel(int i, int i_2, String s) {
            return false;
        }
    }
}
