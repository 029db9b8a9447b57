/*
 * Keeps one account on the device as encrypted JSON under a single key in private shared
 * preferences, and reads it back. saveAccount turns the account into JSON, encrypts it with
 * AccountKey.key and Base64-encodes it before committing. loadAccount reverses those steps. Both
 * call AccountKey.init before reading AccountKey.key.
 */
package com.alradex.education_app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import app.Account;
import app.crypto.AccountCipher;
import app.crypto.AccountKey;

import java.security.GeneralSecurityException;
import java.util.Map;

import org.json.JSONObject;

public class AccountStore {

    private static String prefsName = "qihoo360_login_account";

    public static void saveAccount(Context context, Account account) {
        if (account == null) {
            return;
        }
        JSONObject json = account.toJson();
        if (json == null) {
            return;
        }
        String jsonString = json.toString();
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        AccountKey.init(context);
        try {
            // Flag 3 is NO_PADDING | NO_WRAP, which loadAccount also uses to decode. On a cipher
            // error the string becomes null, nothing is written, and any earlier saved value
            // stays.
            jsonString = Base64.encodeToString(AccountCipher.encrypt(AccountKey.key, jsonString), 3);
        } catch (GeneralSecurityException e) {
            jsonString = null;
        }

        if (!TextUtils.isEmpty(jsonString)) {
            SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // commit() writes synchronously and replaces any account saved before.
            sp.edit().putString("login_account_id", jsonString).commit();
        }

        boolean b = TextUtils.isEmpty(jsonString);
    }

    public static Account loadAccount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Map<String, ?> all = sp.getAll();
        String result = null;
        Account account = null;
        if (all != null && sp.contains("login_account_id")) {
            result = all.get("login_account_id").toString();
            if (!TextUtils.isEmpty(result)) {
                AccountKey.init(context);
                try {
                    // If decryption throws, result keeps the Base64 text, which cannot parse as a
                    // JSON object, so the method returns null.
                    result = AccountCipher.decrypt(AccountKey.key, Base64.decode(result, 3));
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // Any failure here is swallowed, so data that is missing, empty,
                        // undecryptable or unparsable all yields null.
                        account = new Account(json);
                    } catch (Throwable t) {

                    }
                }
            }
            boolean b = TextUtils.isEmpty(result);
        }
        return account;
    }
}
