/*
 * Presenter for an in-app web page. onCreate reads the title, URL, cookies and flags from the
 * Bundle, adds client, skin, language and app-id query parameters unless the URL is an
 * allow-listed agreement page, then configures the WebView and loads the page. For pages not
 * marked white_url it also appends an SDK tag to the user agent and plants the Q and T cookies.
 * Its WebViewClient updates the title per page and keeps http(s) links to three domains in the
 * WebView, or all links for allow-listed pages, sending others to the browser. It turns qucsdk and
 * qucsdknotify callback URLs into result Intents handed to the PageJumper with codes 1, 2 or 3,
 * and onDestroy clears session cookies for the leaked-password flow before tearing down the
 * WebView.
 */
package com.qihoo360.accounts.ui.base.p;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.request.RequestConfig;
import accounts.ui.resources.StringIds;
import ui.skin.SkinUtils;
import accounts.dialog.error.BrowserUtils;
import sdk.accounts.core.ui.page.util.GuardUtils;
import account.ui.view.WebPageView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * WebView 界面
 */
public class WebViewPresenter extends BasePresenter<WebPageView> {

    private String title = "";// 标题
    private String qCookie = "";
    private String tCookie = "";
    private String qid = "";
    private String url = "";// 需要显示的页面地址
    private WebView webView;
    /**
     * When true, the page gets no user-agent tag and no cookies, license or privacy URLs get no
     * extra query parameters, and every http(s) link stays in the WebView.
     */
    private boolean whiteUrl = false; // 白名单URL
    private String licenseUrl = "";
    private String privacyUrl = "";
    /**
     * Set by the leaked-password flow; makes onDestroy remove session and expired cookies.
     */
    private boolean leakPwdFromLogin = false;

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPage(String url, String qCookie, String tCookie) {

        if (!whiteUrl) {
            appendUserAgent();
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultTextEncodingName("utf-8");
        if (Build.VERSION.SDK_INT >= 21) {
            // MIXED_CONTENT_NEVER_ALLOW exists only from API 21, hence the version check; it
            // blocks http resources inside https pages.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebViewClient(new PresenterWebViewClient());

        // Cookies are planted before loadUrl so that the first request already carries them.
        if (!whiteUrl) {
            setCookies(url, qCookie, tCookie);
        }

        webView.loadUrl(url);
    }

    @Override
    public boolean onBackPressed() {
        // Back steps through the WebView history first and reports the press as handled; only on
        // the first page does it fall through to the default false.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * 销毁WebView
     */
    public void destroyWebView() {
        // The WebView is detached from its parent before being destroyed; any Throwable during
        // teardown is ignored.
        try {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        } catch (Throwable ex) {
        }
    }

    @Override
    public void onDestroy() {
        if (leakPwdFromLogin) {
            clearCookies();
        }
        destroyWebView();
        super.onDestroy();
    }

    /**
     * Reads the WebView cookies for the current url after a sync and keeps only the T and Q
     * values: "Q=abc; x=1; T=def" gives {Q=abc, T=def}. With no cookies the map stays empty.
     */
    private HashMap<String, String> getCookies() {
        HashMap<String, String> result = new HashMap<String, String>();

        CookieSyncManager.createInstance(account.getApplicationContext());
        CookieSyncManager.getInstance().sync();
        String cookieStr = CookieManager.getInstance().getCookie(url);

        if (!TextUtils.isEmpty(cookieStr)) {

            String[] cookies = cookieStr.split(";");
            for (String cookie : cookies) {
                cookie = cookie.trim();
                if (cookie.startsWith("T=")) {
                    result.put("T", cookie.substring("T=".length()));
                }
                if (cookie.startsWith("Q=")) {
                    result.put("Q", cookie.substring("Q=".length()));
                }
            }
        }
        return result;
    }

    private void clearCookies() {
        try {
            // Does nothing without an activity; otherwise it removes session and expired cookies
            // and ignores any error.
            if (account == null) {
                return;
            }
            CookieSyncManager.createInstance(account.getApplicationContext());
            CookieManager cm = CookieManager.getInstance();
            cm.removeSessionCookie();
            cm.removeExpiredCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Throwable ignored) {
        }
    }

    private void setCookies(String url, String qCookie, String tCookie) {
        // Both values are required, so if either is empty no cookie is set; T is marked httponly
        // while Q is not.
        if (TextUtils.isEmpty(qCookie) || TextUtils.isEmpty(tCookie)) {
            return;
        }
        CookieSyncManager.createInstance(account.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "T=" + tCookie + ";path=/; domain=accounts.example; httponly");
        cookieManager.setCookie(url, "Q=" + qCookie + ";path=/;domain=accounts.example");
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Appends an SDK tag carrying the app id, plus a version tag, to the existing user agent.
     */
    private void appendUserAgent() {
        WebSettings settings = webView.getSettings();
        String oldUserAgent = settings.getUserAgentString();
        StringBuffer newUserAgent = new StringBuffer(oldUserAgent);
        newUserAgent.append(" qucsdk_YOUR_APP_KEY/" + RequestConfig.getInstance().getAppId());
        newUserAgent.append(" ver/v3.1.2");
        settings.setUserAgentString(newUserAgent.toString());
    }

    /**
     * Rebuilds url from its scheme, authority, query, path and fragment, then appends client,
     * dskin, quc_lang and src. A query a=1 becomes a=1&client=app&dskin=…&quc_lang=…&src=<app id>.
     */
    private void buildUrl() {

        Uri uri = Uri.parse(url);

        final String dskin = SkinUtils.getText(account, StringIds.qihoo_accounts_webview_dskin);
        final String lang = SkinUtils.getText(account, StringIds.quc_lang);

        Uri.Builder builder = new Uri.Builder();
        uri = builder.scheme(uri.getScheme()).authority(uri.getAuthority())
                .encodedQuery(uri.getEncodedQuery()).path(uri.getPath())
                .encodedFragment(uri.getEncodedFragment())
                .appendQueryParameter("client", "app")
                .appendQueryParameter("dskin", dskin)
                .appendQueryParameter("quc_lang", lang)
                .appendQueryParameter("src", RequestConfig.getInstance().getAppId()).build();

        url = uri.toString();
    }

    private class PresenterWebViewClient extends WebViewClient {

        /**
         * 把包含的参数加到intent包中
         *
         * @param intent
         * @param url
         */
        private void putQueryExtras(Intent intent, String url) {
            // Splits the raw query on & and each pair at the first =, URL-decoding the value. For
            // a=1&b=x%20y the intent gets a="1" and b="x y". Pairs without = are skipped, and any
            // error silently stops adding extras.
            try {
                Uri uri = Uri.parse(url);
                String query = uri.getEncodedQuery();
                if (!TextUtils.isEmpty(query)) {
                    String[] vs = query.split("\\&");
                    for (String v : vs) {
                        String[] exs = v.split("=", 2);
                        if (exs.length > 1) {
                            intent.putExtra(exs[0],
                                    java.net.URLDecoder.decode(exs[1], "UTF-8"));
                        }
                    }
                }
            } catch (Throwable ignored) {

            }
        }

        /**
         * Checks the presenter's starting url, not the page now loading.
         */
        private boolean urlContains(String s) {
            return url.contains(s);
        }

        private boolean isHostInDomain(String host, String domain) {
            // Matches the domain itself or a subdomain: for domain b.c, a.b.c matches but ab.c
            // does not.
            return host.equals(domain) || host.endsWith("." + domain);
        }

        /**
         * Lower-cases the host with a fixed locale and accepts it only inside one of three fixed
         * domains; a URL with no host counts as external.
         */
        private boolean isInternalHost(String url) {
            String host = Uri.parse(url).getHost();
            if (TextUtils.isEmpty(host)) {
                return false;
            }
            host = host.toLowerCase(Locale.US);
            return isHostInDomain(host, "accounts.example") || isHostInDomain(host, "cmpassport.com") ||
                    isHostInDomain(host, "189.cn");
        }

        /**
         * For the first page keyword found in the loading URL, the passed-in title is kept if the
         * starting url has the same keyword; otherwise a built-in title is used. A URL with none
         * of the keywords leaves the title unchanged.
         */
        private void updateTitle(String url) {
            String title;
            if (url.contains("loginrecord")) {
                if (urlContains("loginrecord")) {
                    title = WebViewPresenter.this.title;
                } else {
                    title = SkinUtils.getText(account, StringIds.qihoo_accounts_webview_loginrecords);
                }
                view.onUpdateTitle(title);
                return;
            }
            if (url.contains("accountCheck")) {
                if (urlContains("accountCheck")) {
                    title = WebViewPresenter.this.title;
                } else {
                    title = SkinUtils.getText(account, StringIds.qihoo_accounts_webview_seccheck);
                }
                view.onUpdateTitle(title);
                return;
            }
            if (url.contains("chuserpwdwap")) {
                if (urlContains("chuserpwdwap")) {
                    title = WebViewPresenter.this.title;
                } else {
                    title = SkinUtils.getText(account, StringIds.qihoo_accounts_webview_chpwd);
                }
                view.onUpdateTitle(title);
                return;
            }
            if (url.contains("accountPwdSec")) {
                if (urlContains("accountPwdSec")) {
                    title = WebViewPresenter.this.title;
                } else {
                    title = SkinUtils.getText(account, StringIds.qihoo_accounts_webview_sectools);
                }
                view.onUpdateTitle(title);
                return;
            }
            if (url.contains("accountguard")) {
                if (urlContains("accountguard")) {
                    title = WebViewPresenter.this.title;
                } else {
                    title = SkinUtils.getText(account, StringIds.qihoo_accounts_webview_accountguard);
                }
                view.onUpdateTitle(title);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // onDestroy sets view to null, so late page callbacks must check it.
            if (WebViewPresenter.this.view != null) {
                WebViewPresenter.this.view.onPageFinished();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            updateTitle(url);

            if (WebViewPresenter.this.view != null) {
                WebViewPresenter.this.view.onPageStarted();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("ACCOUNT.WebViewActivity", "shouldOverrideUrlLoading: ");
            // http(s) links load in place only for the internal domains or allow-listed pages; any
            // other http(s) link opens in the external browser and is consumed.
            if (url.startsWith("http") || url.startsWith("https")) {
                // 同域名页面、运营商页面或白名单URL，直接在WebView中打开
                if (isInternalHost(url) || whiteUrl) {
                    return false;
                } else {
                    BrowserUtils.openUrl(account, url);
                    return true;
                }
            } else {
                // Callback schemes end the page through handleBackResult: close-cancel gives 3,
                // close-success and other qucsdk URLs give 1, and other qucsdknotify URLs give 2.
                // Each intent carries the full URL under callbackurl plus its decoded query pairs.
                if (url.startsWith("qucsdk://Client/accountCloseCancel")) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("callbackurl", url);
                    putQueryExtras(resultIntent, url);
                    listener.handleBackResult(3, resultIntent);
                    return true;
                } else if (url.startsWith("qucsdk://Client/accountCloseSuccess")) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("callbackurl", url);
                    putQueryExtras(resultIntent, url);
                    listener.handleBackResult(1, resultIntent);
                    return true;
                } else if (url.startsWith("qucsdk://")) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("callbackurl", url);
                    putQueryExtras(resultIntent, url);
                    try {
                        // 同一账号时，返回当前Cookie中的Q和T
                        Uri uri = Uri.parse(url);
                        String newQid = uri.getQueryParameter("qid");
                        if (newQid != null && newQid.equals(qid)) {
                            HashMap<String, String> cookies = getCookies();
                            String q = cookies.get("Q");
                            q = TextUtils.isEmpty(q) ? "" : q;
                            String t = cookies.get("T");
                            t = TextUtils.isEmpty(t) ? "" : t;
                            resultIntent.putExtra("Q", q);
                            resultIntent.putExtra("T", t);
                        }
                    } catch (Throwable ignored) {
                    }
                    listener.handleBackResult(1, resultIntent);
                    return true;
                } else if (url.startsWith("qucsdknotify://Client/goAccountGuard")) {
                    // When GuardUtils.isGuardInstalled is false, opens the decoded url parameter
                    // through GuardUtils.openGuard; either way the URL is consumed and the page
                    // stays open.
                    if (!GuardUtils.isGuardInstalled(account)) {
                        // 打开url参数中的安装地址
                        String query = Uri.parse(url).getEncodedQuery();
                        Map<String, String> param = new HashMap<String, String>();
                        if (!TextUtils.isEmpty(query)) {
                            String[] params = query.split("\\&");
                            for (String p : params) {
                                String[] ps = p.split("=", 2);
                                if (ps.length > 1) {
                                    param.put(ps[0], ps[1]);
                                }
                            }
                        }

                        String gurl = param.get("url");
                        gurl = URLDecoder.decode(gurl);
                        GuardUtils.openGuard(account, gurl);
                    }
                    return true;
                } else if (url.startsWith("qucsdknotify://")) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("callbackurl", url);
                    putQueryExtras(resultIntent, url);
                    listener.handleBackResult(2, resultIntent);
                    return true;
                }
                // Any other non-http scheme is consumed and ignored.
                return true;
            }
        }
    }

    /**
     * Reads every argument. An allow-listed URL equal to the license or privacy URL is kept as it
     * is; every other URL gets the query parameters from buildUrl.
     */
    private void readArguments(Bundle data) {
        title = data.getString("title");
        url = data.getString("url");
        qCookie = data.getString("Q");
        tCookie = data.getString("T");
        qid = data.getString("qid");
        whiteUrl = data.getBoolean("white_url", false);
        licenseUrl = data.getString("qihoo_account_license_url", "");
        privacyUrl = data.getString("qihoo_account_privacy_url", "");
        leakPwdFromLogin = data.getBoolean("leak.pwd.from.login", false);
        if (whiteUrl) {
            if (TextUtils.equals(url, licenseUrl) || TextUtils.equals(url, privacyUrl)) {
                // 说明是协议页面，不用处理，直接调用
                return;
            }
        }
        buildUrl();
    }

    /**
     * 初始化界面，数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments Bundle arrives as savedInstanceState, and the view must already be set,
        // since its WebView is fetched before loading.
        readArguments(savedInstanceState);
        webView = view.getWebView();
        loadPage(url, qCookie, tCookie);
    }

}
