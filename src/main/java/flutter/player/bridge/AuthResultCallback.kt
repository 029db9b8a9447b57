/*
 * Adapts the SDK's authentication callback to one Flutter reply: the string value on success, or
 * the numeric code as error code with the message.
 */
package flutter.player.bridge

import com.qihoo.livecloud.authentication.QHVCAppAuth
import io.flutter.plugin.common.MethodChannel

class AuthResultCallback(private val result: MethodChannel.Result)
    : QHVCAppAuth.ResultCallback<String> {
    override fun onSuccess(value: String) {
        result.success(value)
    }

    override fun onFailed(code: Int, message: String?) {
        result.error(code.toString(), message, null)
    }
}
