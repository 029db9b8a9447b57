package shadows;

import com.qihoo.gongxiangyun.pcdn.XPCdnSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the xpcdn P2P vendor's native library (libxpcdn): not loaded; like the other
 * vendors' stand-ins it never starts (init false), so urls are not rewritten.
 */
@Implements(value = XPCdnSDK.class, isInAndroidSdk = false)
public class ShadowXPCdnSDK {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static boolean init(String dataDir) {
        return false;
    }

    @Implementation
    protected static String urlrewrite(String url) {
        return url;
    }
}
