/*
 * Holds the app id, app key, host and optional signer, plus a process-wide current instance and
 * locale. The deprecated three-argument constructor also replaces the static instance. init
 * replaces it only when it is null or lacks an id or key. The host-copy constructor copies id and
 * key without touching the static instance.
 */
package app.request;

import android.text.TextUtils;

public class RequestConfig {

    /**
     * Starts with an empty id and key, so isInvalid() is true and the first init call takes
     * effect.
     */
    public static RequestConfig instance = new RequestConfig("", "", "");

    public static String locale = "zh_CN";

    private final String appId;
    private final String appKey;
    private String host = "passport.360.cn";
    private ParamSigner signer = null;

    @Deprecated
    public RequestConfig(String appId, String appKey, String host) {
        this(appId, appKey);
        this.host = host;
        instance = this;
    }

    /**
     * The copied appId has already been rewritten, so the prefix check in the private constructor
     * changes nothing here.
     */
    public RequestConfig(String host, RequestConfig config) {
        this(config.appId, config.appKey);
        this.host = host;
    }

    private RequestConfig(String appId, String appKey) {
        // Rewrites the prefix, e.g. "mpc_abc" becomes "mpl_abc"; the rest of the id is kept as is.
        if (appId.startsWith("mpc_")) {
            appId = "mpl_" + appId.substring("mpc_".length());
        }

        this.appId = appId;
        this.appKey = appKey;
    }

    public static void setLocale(String locale) {
        RequestConfig.locale = locale;
    }

    /**
     * Synchronized so that two concurrent init calls cannot both see an invalid instance and each
     * replace it.
     */
    public synchronized static final void init(String appId, String appKey) {
        if (instance == null || instance.isInvalid()) {
            instance = new RequestConfig(appId, appKey);
        }
    }

    public static final RequestConfig getInstance() {
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void setSigner(ParamSigner signer) {
        this.signer = signer;
    }

    public ParamSigner getSigner() {
        return signer;
    }

    public String getHost() {
        return host;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isInvalid() {
        return TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey);
    }
}
