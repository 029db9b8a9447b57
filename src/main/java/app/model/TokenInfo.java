/*
 * Holds an account's identity, tokens and profile fields, as filled for example by
 * UserInfoResponse.toTokenInfo, and converts them into an Account. toAccount packs the profile
 * fields into a Bundle under fixed string keys and passes uid, qid, q and t straight to the
 * Account constructor. toString prints only qid, q and t.
 */
package app.model;

import android.os.Bundle;

import app.Account;

import org.json.JSONObject;

/**
 * 帐号信息
 */

public class TokenInfo {
    public String qid;
    public String username;
    public String loginEmail;
    public String secMobile;
    public String q;
    public String t;
    public String uid;
    public String nickname;
    public boolean hasAvatar;
    public String avatarUrl;
    /**
     * Default platform, stored under the key_plantform key unless a caller assigns another value.
     */
    public String platform = "default_360";
    public String mobile;
    public JSONObject originalJson;
    public boolean isWeak, isLeak;
    public boolean limitWhenLeak, noticeWhenLeak = false, noticeWhenWeak = false;

    /**
     * Needs originalJson to be non-null, since its toString() is called unconditionally; hasAvatar
     * is stored as the string "1" or "0".
     */
    public Account toAccount() {
        Bundle bundle = new Bundle();
        bundle.putString("key_username", username);
        bundle.putString("key_loginemail", loginEmail);
        bundle.putString("key_secmobile", secMobile);
        bundle.putString("key_nickname", nickname);
        bundle.putString("key_avatorurl", avatarUrl);
        bundle.putString("key_avatorflag", hasAvatar ? "1" : "0");
        bundle.putString("key_plantform", platform);
        bundle.putString("key_original_info",
                originalJson.toString());
        bundle.putString("key_mobile",
                mobile);
        return new Account(uid, qid, q, t, false, bundle);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("token info=").append('{');
        builder.append("qid=").append(qid).append(", ");
        builder.append("q=").append(q).append(", ");
        builder.append("t=").append(t).append('}');
        return builder.toString();
    }

}
