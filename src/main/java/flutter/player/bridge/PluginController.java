/*
 * Forwards plugin queries and commands to the player SDK's QHVCPlayerPlugin singleton: marking the
 * default plugin as installed, reporting installed and loaded state, and loading it with the SDK's
 * integer result. The messenger and context passed to the constructor are not stored.
 */
package flutter.player.bridge;

import android.content.Context;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;
import com.qihoo.livecloud.plugin.ILiveCloudPluginEx;
import com.qihoo.videocloud.QHVCPlayerPlugin;

import io.flutter.plugin.common.BinaryMessenger;

public final class PluginController {

    public PluginController(BinaryMessenger messenger, Context context) {
    }

    public final void setPluginInstalled(boolean installed) {
        QHVCPlayerPlugin lcp = QHVCPlayerPlugin.getInstance();
        lcp.setDefaultPluginInstalled(installed);
    }

    public final boolean isPluginInstalled() {
        ILiveCloudPluginEx lcp = QHVCPlayerPlugin.getInstance();
        return lcp.isPluginInstalled();
    }

    public final boolean isPluginLoaded() {
        ILiveCloudPlugin lcp = QHVCPlayerPlugin.getInstance();
        return lcp.isPluginLoaded();
    }

    public final int loadPlugin2() {
        return QHVCPlayerPlugin.getInstance().loadPlugin();
    }
}
