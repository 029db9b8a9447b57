package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The key the saved account is encrypted with: made at random once per install and kept in the
 * app's own preferences, so that what is saved can be read back.
 */
public class AccountKey {
    private static final String PREFS = "qihoo360_login_key";

    public static SecretKey key;

    public static synchronized void init(Context context) {
        if (key != null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = sp.getString("key", null);
        byte[] bytes;
        if (saved == null) {
            bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            sp.edit().putString("key", Base64.encodeToString(bytes, Base64.NO_WRAP)).commit();
        } else {
            bytes = Base64.decode(saved, Base64.NO_WRAP);
        }
        key = new SecretKeySpec(bytes, "AES");
    }
}
