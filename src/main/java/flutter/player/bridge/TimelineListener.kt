/*
 * Converts a record timeline array into a list of maps and sends it as one recordTimelines event.
 * Each entry's startMS and durationMS are kept under startTimeMs and durationMs, in array order.
 */
package flutter.player.bridge

import android.util.Log
import com.qihoo.videocloud.api.QHVCNetGodSees
import com.qihoo.videocloud.godsees.QHVCNetGodSeesRecordTimeline

class TimelineListener(private val eventSink: EventSink) : QHVCNetGodSees.OnGodSeesRecordTimelineListener {
    override fun onGodSeesRecordTimeline(sessionId: String, timelines: Array<out QHVCNetGodSeesRecordTimeline>?) {
        Log.i("QhvcSdk", "OnGodSeedRecordTimeline, $timelines")
        // A null array makes !! throw, so no event is sent; an empty array sends an empty list,
        // and two segments send two maps.
        val timelineMaps = timelines!!.map { timeline ->
            mapOf(
                "startTimeMs" to timeline.startMS,
                "durationMs" to timeline.durationMS
            )
        }
        eventSink.success(
            mapOf("event" to "recordTimelines",
                    "timelines" to timelineMaps
            )
        )
    }

}
