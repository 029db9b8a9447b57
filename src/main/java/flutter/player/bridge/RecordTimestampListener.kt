/*
 * Pushes playback position updates as recordUpdateCurrentTimestamp events with the timestamp as a
 * Long under currentTimestamp; the session id is not sent.
 */
package flutter.player.bridge

import com.qihoo.videocloud.api.QHVCNetGodSees

class RecordTimestampListener(private val eventSink: EventSink)
    : QHVCNetGodSees.OnGodSeesRecordUpdateCurrentTimestampListener {
    override fun onGodSeesRecordUpdateCurrentTimestamp(sessionId: String, timestamp: Long) {
        eventSink.success(
            mapOf("event" to "recordUpdateCurrentTimestamp",
                    "currentTimestamp" to timestamp
            )
        )
    }
}
