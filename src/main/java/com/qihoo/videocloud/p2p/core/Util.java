/*
 * Static helpers for the P2P manager: native library loading with a fallback path, plus stats
 * reporting of session start and stop and periodic download speeds.
 */
package com.qihoo.videocloud.p2p.core;

import android.content.Context;

import com.qihoo.livecloud.tools.Stats;
import com.qihoo.videocloud.p2p.P2PServer;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Util {
    /**
     * Without a context it calls System.loadLibrary with the bare name. Otherwise it invokes
     * SDKUtils.loadLibrary by reflection with the full name, falling back to System.loadLibrary on
     * any failure. Remaining errors are only printed.
     */
    public static void loadLibrary(Context context, String ln) {
        try {
            if (context == null) {
                System.loadLibrary(bareName(ln));
                return;
            }
            try {
                Class cls = Class.forName("com.qihoo.livecloud.tools.SDKUtils");
                cls.getMethod("loadLibrary", new Class[]{Context.class, String.class}).invoke(null, new Object[]{context, ln});
                return;
            } catch (Throwable th) {
                System.loadLibrary(bareName(ln));
                return;
            }
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
    }

    public static void notifySpeedInfo(String sId, String tp, long cdnDownSpeed, long p2pDownSpeed, String url) {
        Map<String, String> params = new HashMap();
        // Integer division by 1024, e.g. 1536 becomes 1.
        params.put("down_cdn_speed", String.valueOf(cdnDownSpeed / 1024));
        params.put("down_peer_speed", String.valueOf(p2pDownSpeed / 1024));
        try {
            // An encoding failure just leaves p2p_url out of the params.
            params.put("p2p_url", URLEncoder.encode(url));
        } catch (Exception e) {
        }
        try {
            // Stats failures are swallowed so reporting never breaks the caller's loop.
            Stats.notifyCommonStat(sId, "p2p_down", 407, 0, params);
        } catch (Throwable th) {
        }
    }

    public static void sessionStart(String sId, String cId, String uId, String tp) {
        Map<String, String> params = new HashMap();
        params.put("module", "p2p");
        params.put("sdk_ver", P2PServer.getVersion());
        params.put("so_ver", P2PServer.getNativeVersion());
        params.put("p2p_vendor", tp);
        // Stats.sessionStart takes uId before cId, the reverse of this method's parameter order.
        Stats.sessionStart(sId, uId, cId, P2PServer.getNetworkType(), "", params);
    }

    public static void sessionStop(String sessionId) {
        // Stop comes before destroy so the session is closed before its state is released.
        Stats.sessionStop(sessionId);
        Stats.sessionDestroy(sessionId);
    }

    /**
     * Strips "lib" and ".so" because System.loadLibrary adds them itself, e.g. "libfoo.so" becomes
     * "foo"; other names and null pass through unchanged.
     */
    private static String bareName(String ln) {
        if (ln != null && ln.startsWith("lib") && ln.endsWith(".so")) {
            return ln.substring(3, ln.length() - 3);
        }
        return ln;
    }
}
