/*
 * Emits a bare recordPlayComplete event on the session's sink when record playback ends; the
 * session id is not included.
 */
package flutter.player.bridge

import com.qihoo.videocloud.api.QHVCNetGodSees

class PlayCompleteListener(private val eventSink: EventSink) : QHVCNetGodSees.OnGodSeesRecordPlayCompleteListener {
    override fun onGodSeesRecordPlayComplete(sessionId: String) {
        eventSink.success(
            mapOf("event" to "recordPlayComplete")
        )
    }
}
