/*
 * Forwards each session error to the session's sink as a sessionError event, with the SDK error
 * code under result.
 */
package flutter.player.bridge

import com.qihoo.videocloud.api.QHVCNetGodSees

class RecordErrorListener(private val eventSink: EventSink) : QHVCNetGodSees.OnGodSeesErrorListener {
    override fun onGodSeesError(sessionId: String, errorCode: Int) {
        eventSink.success(
            mapOf("event" to "sessionError",
            "result" to errorCode)
        )
    }
}
