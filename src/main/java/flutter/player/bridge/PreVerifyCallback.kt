/*
 * Reports pre-verification through ResultWrapper: success replies 0 whatever value arrives, and
 * failure sends the code as a string with the message.
 */
package flutter.player.bridge

import com.qihoo.videocloud.api.QHVCNetGodSees

class PreVerifyCallback(private val resultWrapper: ResultWrapper)
    : QHVCNetGodSees.OnpreVerifySignatureCompletionListener<Any> {
    override fun onFailed(code: Int, message: String?) {
        resultWrapper.error(code.toString(), message, null)
    }

    override fun onSuccess(value: Any?) {
        resultWrapper.success(0)
    }
}
