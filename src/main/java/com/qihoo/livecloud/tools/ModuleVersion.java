package com.qihoo.livecloud.tools;

/**
 * Versions of the SDK's modules, set by each module as it starts; "" for a module that is not
 * there. The tools version is the native tools library's.
 */
public class ModuleVersion {
    private static volatile String sPlayerVersion = "";
    private static volatile String sLocalServerVersion = "";

    public static String getToolsVersion() {
        return Stats.getVersion();
    }

    public static String getPlayerVersion() {
        return sPlayerVersion;
    }

    public static void setPlayerVersion(String version) {
        sPlayerVersion = version;
    }

    public static String getLocalServerVersion() {
        return sLocalServerVersion;
    }

    public static void setLocalServerVersion(String version) {
        sLocalServerVersion = version;
    }

    public static String getRecorderVersion() {
        return "";
    }

    public static String getHostinVersion() {
        return "";
    }

    public static String getInteractVersion() {
        return "";
    }

    public static String getScreenCastVersion() {
        return "";
    }

    public static String getVideoEditorVersion() {
        return "";
    }
}
