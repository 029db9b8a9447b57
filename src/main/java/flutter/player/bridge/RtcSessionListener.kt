/*
 * Translates RTC session result codes into names and emits them as rtcSession events under type.
 */
package flutter.player.bridge

import com.qihoo.videocloud.api.QHVCNetGodSees

class RtcSessionListener(private val eventSink: EventSink) : QHVCNetGodSees.OnGodSeesRtcSessionListener {
    override fun onGodSeesRtcSession(sessionId: String, rtcResult: Int) {

        // For example 3 becomes reject, while 6 falls to the else branch, which returns before any
        // event is sent.
        val rtcResultStr = when (rtcResult) {
            1 -> "success"
            2 -> "busy"
            3 -> "reject"
            4 -> "timeout"
            5 -> "noSupportSpyRtc"
            50 -> "unknownResult"
            else -> return
        }
        eventSink.success(
            mapOf("event" to "rtcSession",
                    "type" to rtcResultStr)
        )
    }
}
