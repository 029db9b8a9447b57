/*
 * Forwards each record playback rate change as a recordPlaybackRate event carrying the rate as a
 * Double; the session id is left out.
 */
package flutter.player.bridge

import com.qihoo.videocloud.api.QHVCNetGodSees

class PlaybackRateListener(private val eventSink: EventSink) : QHVCNetGodSees.OnGodSeesRecordPlaybackRateListener {
    override fun onGodSeesRecordPlaybackRate(sessionId: String, rate: Double) {
        eventSink.success(
            mapOf("event" to "recordPlaybackRate",
                    "rate" to rate
            )
        )
    }
}
