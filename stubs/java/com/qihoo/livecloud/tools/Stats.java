/*
 * Stand-in for the statistics and key store of the native library libtranscore
 * (com.qihoo.livecloud.tools.Stats), which has no Java source. Plain: the library counts as loaded,
 * the stats sessions and reports go to the log, the upload keys are this stand-in's own, and the
 * local licence list check (localAuchCheck) never passes.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public class Stats {
    private static final String TAG = "Stats";
    private static Context sContext;
    private static String sBid = "";

    public static void init(Context context, String bid) {
        sContext = context;
        sBid = bid != null ? bid : "";
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getBid() {
        return sBid;
    }

    public static boolean isSoLoaded() {
        return true;
    }

    public static String getVersion() {
        return "2.2.0.0";
    }

    public static String getak() {
        return "stand-in-ak";
    }

    public static String getsk() {
        return "stand-in-sk";
    }

    public static boolean localAuchCheck(String packageName) {
        return false;
    }

    public static void sessionStart(String sid, String uid, String cid, String net, String sn, Map<String, String> info) {
        Logger.d(TAG, "sessionStart sid=" + sid + " uid=" + uid + " cid=" + cid + " net=" + net + " sn=" + sn + " " + info);
    }

    public static void sessionStop(String sid) {
        Logger.d(TAG, "sessionStop sid=" + sid);
    }

    public static void sessionStop(String sid, Map<String, String> params) {
        Logger.d(TAG, "sessionStop sid=" + sid + " " + params);
    }

    public static void sessionDestroy(String sid) {
        Logger.d(TAG, "sessionDestroy sid=" + sid);
    }

    public static void notifyCommonStat(String sid, String type, int st, int code, Map<String, String> params) {
        Logger.d(TAG, "notify sid=" + sid + " type=" + type + " st=" + st + " code=" + code + " " + params);
    }

    public static void notifyCommonStat(String sid, String type, int st, int code, String params) {
        Logger.d(TAG, "notify sid=" + sid + " type=" + type + " st=" + st + " code=" + code + " " + params);
    }

    public static void notifyWithJniOrAndroid(String action, String type, String st, int code, Map<String, String> params) {
        Logger.d(TAG, "notify action=" + action + " type=" + type + " st=" + st + " code=" + code + " " + params);
    }

    public static void notifyAddExtParams(String sid, Map<String, String> params) {
        Logger.d(TAG, "addExtParams sid=" + sid + " " + params);
    }

    public static void notifyOriginalUrl(String server, String key, TreeMap<String, String> params) {
        Logger.d(TAG, "originalUrl server=" + server + " " + params);
    }

    public static void userBackground(String sid) {
        Logger.d(TAG, "userBackground sid=" + sid);
    }

    public static void userForeground(String sid) {
        Logger.d(TAG, "userForeground sid=" + sid);
    }
}
