/*
 * Logs each pull-stream success and forwards it on the session's sink as a verifyToken event whose
 * result is the SDK result code, unchanged.
 */
package flutter.player.bridge

import android.util.Log
import com.qihoo.videocloud.api.QHVCNetGodSees

class PullStreamListener(private val eventSink: EventSink) : QHVCNetGodSees.OnGodSeesPullStreamSucceedListener {
    override fun onGodSeesPullStreamSucceed(sessionId: String, resultCode: Int) {
        Log.i("QhvcSdk", "setOnGodSeesPullStreamSucceedListener $sessionId, $resultCode")
        eventSink.success(
            mapOf("event" to "verifyToken",
            "result" to resultCode)
        )
    }
}
