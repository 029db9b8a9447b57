package net.renrira.videocloud;

import com.qihoo.videocloud.api.QHVCNet;

/**
 * Holds the app's socks5 header callback; the native local server calls getUrlHeader for each
 * url it fetches through a socks5 proxy.
 */
public class Socks5NativeCallback {
    private static QHVCNet.Socks5HeaderCallback sCallback;

    public static void setSocks5HeaderCallBack(QHVCNet.Socks5HeaderCallback callback) {
        sCallback = callback;
        LocalServer.setSocks5HeaderCallBack();
    }

    public static String getUrlHeader(String url) {
        QHVCNet.Socks5HeaderCallback callback = sCallback;
        return callback != null ? callback.getUrlHeader(url) : "";
    }
}
