/*
 * Turns the asynchronous download URL result into one Flutter reply. The code is checked first, so
 * a nonzero code is an error even when a URL came back.
 */
package flutter.player.bridge

import com.qihoo.videocloud.api.QHVCNetGodSees
import io.flutter.plugin.common.MethodChannel

class DownloadUrlCallback(private val result: MethodChannel.Result)
    : QHVCNetGodSees.onGetDeviceFileDownloadUrlListener {
    override fun onCompletion(code: Int, url: String?) {
        if (code != 0) {
            result.error(code.toString(), "getDeviceFileDownloadUrl async returns non zero", null)
            return
        }
        // Code 0 with no URL still fails, replying error -1.
        if (url == null) {
            result.error("-1", "getDeviceFileDownloadUrl async returns null", null)
            return
        }
        result.success(url)
    }
}
