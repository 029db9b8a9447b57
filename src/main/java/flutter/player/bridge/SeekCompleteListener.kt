/*
 * Emits a bare seekComplete event on the session's sink when a seek finishes, with no position
 * attached.
 */
package flutter.player.bridge

import com.qihoo.videocloud.api.QHVCNetGodSees

class SeekCompleteListener(private val eventSink: EventSink) : QHVCNetGodSees.OnGodSeesSeekCompleteListener {
    override fun onGodSeesSeekComplete(sessionId: String) {
        eventSink.success(
            mapOf("event" to "seekComplete")
        )
    }
}
