package social.auth;

/**
 * Stand-in for the social-login SDK's listener (WeChat, QQ, Sina, Douyin sign-in), which is not
 * rebuilt: the SDK calls it back with the error of a sign-in.
 */
public interface AuthListener {
    void onError(String platform, int action, AuthException error);
}
