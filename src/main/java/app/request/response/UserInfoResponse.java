/*
 * Parses a user-info reply: after the common error fields it reads a user object under a
 * configurable key, "data" by default, and flattens it into public fields. toTokenInfo copies
 * these fields into a TokenInfo. fillFromParams supplies q and t from request parameters named Q
 * and T when the reply lacked them. toTokenInfo dereferences secMobile, so it needs a reply that
 * contained the user object.
 */
package app.request.response;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

import app.model.TokenInfo;

/**
 * 用户信息接口返回结果
 */

public class UserInfoResponse extends ApiResponse {
    public String qid;
    public String username;
    public String loginEmail;
    public String nickname;
    public String q;
    public String t;
    public String avatarUrl;
    public int headFlag;
    public PhoneNumberResponse secMobile;
    public String secEmail;
    public String mobile;
    public boolean isWeak = false, isLeak = false;
    public boolean limitWhenLeak = false, noticeWhenLeak = false, noticeWhenWeak = false;
    public JSONObject originalJson;

    private String dataKey = "data";

    public UserInfoResponse() {
    }

    /**
     * Chooses the key the user object is read from; unlike DataResponse.setDataKey, a null is
     * stored as given.
     */
    public UserInfoResponse(String key) {
        this.dataKey = key;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);

        if (json == null) {
            return;
        }

        json.optInt("consume");
        fillUser(json.optJSONObject(this.dataKey));
    }

    /**
     * A missing user object leaves every field at its default, including a null secMobile.
     */
    private void fillUser(JSONObject json) {
        if (json == null) {
            return;
        }

        qid = json.optString("qid");
        username = json.optString("username");
        loginEmail = json.optString("loginemail");
        nickname = json.optString("nickname");
        q = json.optString("q");
        t = json.optString("t");
        avatarUrl = json.optString("head_pic");
        headFlag = json.optInt("head_flag");
        // Created whenever a user object exists, even without a secmobile entry, in which case its
        // zone and number stay null.
        secMobile = new PhoneNumberResponse();
        secMobile.parseJson(json.optJSONObject("secmobile"));
        mobile = json.optString("mobile");
        secEmail = json.optString("secemail");
        JSONObject week_info = json.optJSONObject("weak_info");
        // The weak and leak flags change only when weak_info exists; otherwise they keep their
        // false defaults.
        if (week_info != null) {
            isWeak = week_info.optBoolean("is_weak");
            isLeak = week_info.optBoolean("is_leak");
            limitWhenLeak = week_info.optBoolean("limitWhenLeak");
            noticeWhenLeak = week_info.optBoolean("noticeWhenLeak", false);
            noticeWhenWeak = week_info.optBoolean("noticeWhenWeak", false);
        }
        this.originalJson = json;
    }

    /**
     * Returns true when q and t are both present, from the reply or from params. E.g. empty q with
     * params Q="a", T="b" sets q="a" and t="b". If either param is missing or empty, both fields
     * stay unchanged and false is returned.
     */
    public boolean fillFromParams(Map<String, String> params) {
        if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
            boolean hasQt = params != null && params.containsKey("Q") && params.containsKey("T");
            String qq = hasQt ? params.get("Q") : "";
            String tt = hasQt ? params.get("T") : "";
            if (TextUtils.isEmpty(qq) || TextUtils.isEmpty(tt)) {
                return false;
            } else {
                this.q = qq;
                this.t = tt;
            }
        }
        return true;
    }

    public TokenInfo toTokenInfo(String uid) {
        TokenInfo info = new TokenInfo();
        info.qid = qid;
        info.username = username;
        info.loginEmail = loginEmail;
        info.q = q;
        info.t = t;
        info.uid = uid;
        info.nickname = nickname;
        // Any non-zero head_flag, e.g. 2, counts as having an avatar.
        info.hasAvatar = (headFlag != 0);
        info.avatarUrl = avatarUrl;
        String zone = secMobile.zone;
        info.secMobile = secMobile.number;
        info.originalJson = originalJson;
        info.mobile = mobile;
        info.isLeak = isLeak;
        info.isWeak = isWeak;
        info.limitWhenLeak = limitWhenLeak;
        info.noticeWhenLeak = noticeWhenLeak;
        info.noticeWhenWeak = noticeWhenWeak;
        return info;
    }
}
