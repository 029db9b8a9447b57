package app.support.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import social.auth.AuthException;
import social.auth.AuthListener;

/**
 * Stand-in for the social-login SDK's hub, as the app ships it with the WeChat, QQ and Sina channels
 * set up (third-party sign-in services are not rebuilt): each has a channel result, but no
 * platform's app is installed here, so a sign-in reports that through the listener.
 */
public class ActivityResultDispatcher {
    static final List<String> PLATFORMS = Arrays.asList("weixin", "qq", "Sina");
    private static ActivityResultDispatcher instance;

    public static synchronized ActivityResultDispatcher getInstance(Context context) {
        if (instance == null) instance = new ActivityResultDispatcher();
        return instance;
    }

    public void login(Activity activity, String platform, AuthListener listener) {
        if (listener != null) {
            listener.onError(platform, 0, new AuthException(30000, 35003, platform + " is not installed"));
        }
    }

    public ChannelResult getChannelResult(String platform) {
        return PLATFORMS.contains(platform) ? new ChannelResult() : null;
    }

    public void dispatch(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
