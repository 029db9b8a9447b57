/*
 * Compares the version string from Stats with a caller's minimum, and logs an error and returns
 * false when it is older.
 */
package com.qihoo.livecloud.tools;

/**
 * Checks that the native tools library is at least the version a module was built against.
 */
public class Version {
    public static boolean check(String minVersion) {
        String version = Stats.getVersion();
        if (compare(version, minVersion) < 0) {
            Logger.e("Version", "tools version " + version + " is older than " + minVersion);
            return false;
        }
        return true;
    }

    /**
     * Compares dot-separated numeric parts left to right, with missing parts counted as 0, so
     * "1.2" equals "1.2.0" and "1.10" is greater than "1.9"; a non-numeric part throws
     * NumberFormatException.
     */
    static int compare(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? Integer.parseInt(pa[i]) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }
}
