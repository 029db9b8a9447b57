package com.qihoo.videocloud.config;

import org.json.JSONObject;

/**
 * The "net" section of cloud control: the local proxy server and its cache, P2P and their order,
 * and the original-URL report; the camera core reads the whole section as text.
 */
public class CloudControlNet {
    private int enable_localserver;
    private int enable_preload_cache;
    private int enable_persistence;
    private int enable_p2p;
    private int enable_proxy_url;
    private int notify_original_url;
    private int first_localserver_then_p2p;

    /**
     * The "net" section as JSON text, or null when there is none.
     */
    public static String getNetCloudCtrolJsonStr(String json) {
        try {
            return new JSONObject(json).getJSONObject("net").toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null when the JSON cannot be parsed or has no "net" section.
     */
    public static CloudControlNet fromJsonStr(String json) {
        try {
            JSONObject section = new JSONObject(json).getJSONObject("net");
            CloudControlNet net = new CloudControlNet();
            net.enable_localserver = section.optInt("enable_localserver");
            net.enable_preload_cache = section.optInt("enable_preload_cache");
            net.enable_persistence = section.optInt("enable_persistence");
            net.enable_p2p = section.optInt("enable_p2p");
            net.enable_proxy_url = section.optInt("enable_proxy_url");
            net.notify_original_url = section.optInt("notify_original_url");
            net.first_localserver_then_p2p = section.optInt("first_localserver_then_p2p");
            return net;
        } catch (Exception e) {
            return null;
        }
    }

    public int getEnableLocalserver() {
        return enable_localserver;
    }

    public int getEnablePreloadCache() {
        return enable_preload_cache;
    }

    public int getEnablePersistence() {
        return enable_persistence;
    }

    public int getEnableP2P() {
        return enable_p2p;
    }

    public int getEnableProxyUrl() {
        return enable_proxy_url;
    }

    public int getNotifyOriginalUrl() {
        return notify_original_url;
    }

    public int getFirstLocalserverThenP2P() {
        return first_localserver_then_p2p;
    }

    @Override
    public String toString() {
        return "CloudControlNet{localserver=" + enable_localserver + ", preload=" + enable_preload_cache
                + ", persistence=" + enable_persistence + ", p2p=" + enable_p2p + ", proxyUrl=" + enable_proxy_url
                + ", notifyOriginalUrl=" + notify_original_url + ", localserverThenP2P=" + first_localserver_then_p2p + "}";
    }
}
