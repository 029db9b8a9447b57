/*
 * Finishes startNetService: success sets the network connect type and then replies 0, and failure
 * replies with the code as a string.
 */
package flutter.player.bridge

import com.qihoo.videocloud.api.QHVCNetGodSees
import io.flutter.plugin.common.MethodChannel

class StartServiceCallback(private val result: MethodChannel.Result) : QHVCNetGodSees.OnGodSeesCompletionListener {
    override fun onFailed(code: Int, message: String?) {
        result.error(code.toString(), message, null)
    }

    override fun onSuccess() {
        QHVCNetGodSees.setGodSeesNetworkConnectType(7)
        result.success(0)
    }
}
