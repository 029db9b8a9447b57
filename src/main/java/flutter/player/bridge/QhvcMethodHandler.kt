/*
 * Dispatches Flutter method calls by name to the video cloud SDK and its QHVCNetGodSees API,
 * turning argument maps into typed SDK parameters and SDK return codes or callbacks into replies.
 * Most branches get the map from argumentsAsMap and cast each entry, so a missing or mistyped
 * entry throws from its cast. Synchronous calls reply at once; asynchronous ones pass the Result
 * to a callback object that replies later. createSession opens a per-session event channel and
 * registers listeners, while the companion holds talk sessions that dispose stops along with the
 * net service.
 */
package flutter.player.bridge

import android.content.Context
import android.util.Log
import com.qihoo.livecloud.sdk.DebugUtils
import com.qihoo.livecloud.sdk.QHVCSdk
import com.qihoo.livecloud.sdk.QHVCSdkConfig
import com.qihoo.livecloud.tools.Logger
import com.qihoo.videocloud.api.QHVCNetGodSees
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * messenger is used only to open per-session event channels; context feeds SDK init as its
 * application context, startService and each SessionTalker.
 */
class QhvcMethodHandler(private val messenger: BinaryMessenger, private val context: Context) : MethodChannel.MethodCallHandler {
    companion object {
        /**
         * Lives in the companion, so all handler instances share it; keyed by the Dart sessionId,
         * filled by startRtcTalk and emptied by stopRtcTalk or dispose.
         */
        private val rtcTalkSessions = mutableMapOf<String, SessionTalker>()
        /**
         * Clears the frame-data registry, stops every stored talker before dropping them, then
         * stops the net service.
         */
        fun dispose() {
            GodSeesRegistry.INSTANCE.clear()
            rtcTalkSessions.values.forEach { it.stop() }
            rtcTalkSessions.clear()
            QHVCNetGodSees.stopService()
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "initialize" -> {
                // argumentsAsMap returns null when the arguments do not match, and the branch is
                // then skipped without another reply.
                argumentsAsMap(call, result)?.let { params ->
                    Logger.enable()
                    // options falls back to an empty map when absent or not a map; the cast to
                    // Map<String, Any?> is unchecked. parseDebugUtils gives null unless debugUtils
                    // is a map.
                    val ret = QHVCSdk.getInstance().init(
                        QHVCSdkConfig.Builder(context.applicationContext)
                            .setAppId(params["appId"] as String)
                            .setAppVersion(params["appVersion"] as String)
                            .setMachineId(params["machineId"] as String)
                            .setUserId(params["uid"] as String)
                            .setDebugUtils(parseDebugUtils(params["debugUtils"]))
                            .setOptions((params["options"] as? Map<*,*> ?: mapOf<String, Any?>()) as Map<String, Any?>)
                            .build()
                    )
                    result.handleIntResult(ret)
                }
            }
            "validityCheck" -> {
                // Dart ints arrive as Integer when they fit in 32 bits and Long otherwise, so
                // authTime and other 64-bit values go through toLong instead of an as Long cast.
                argumentsAsMap(call, result)?.let { params ->
                    val ret = QHVCSdk.getInstance()
                        .validityCheck(params["appId"] as String, params["authorization"] as String, params["authTime"].toLong()!!, params["randomNum"] as Int, AuthResultCallback(result))
                    // A nonzero return is the reply; on zero the reply comes from AuthResultCallback.
                    if (ret != 0) result.handleIntResult(ret)
                }
            }
            "preConnect" -> {
                // The wrapper, not result itself, is handed to PreVerifyCallback, which gives the
                // only reply for this branch.
                argumentsAsMap(call, result)?.let { params ->
                    val resultWrapper = ResultWrapper(result)
                    QHVCNetGodSees.preVerifySignatureByProductId(params["productId"] as String,
                        params["authTime"].toLong()!!,
                        params["randomNum"] as Int,
                        params["productSign"] as String,
                        params["sn"] as String,
                        PreVerifyCallback(resultWrapper)
                    )
                }
            }
            "startNetService" -> {
                // serviceCacheSize must be an Int; it is the only net parameter, stored under the
                // SDK key qhvc_net_param_cache_size.
                argumentsAsMap(call, result)?.let { params ->
                    val netParams = hashMapOf<String, Any>("qhvc_net_param_cache_size" to (params["serviceCacheSize"] as Int))
                    // A false return gets the error reply here; on true the reply comes later from
                    // StartServiceCallback.
                    if (!QHVCNetGodSees.startService(context,
                            params["cacheDir"] as String, params["deviceId"] as String, params["businessId"] as String, netParams, StartServiceCallback(result))) {
                        result.error("-1", "startNetService returns false", null)
                    }
                }
            }
            "stopNetService" -> {
                // Reads no arguments and replies at once without checking whether the service was
                // running.
                QHVCNetGodSees.stopService()
                result.success(Unit)
            }
            "preConnectGodSeesDevice" -> {
                argumentsAsMap(call, result)?.let { params ->
                    val ret = QHVCNetGodSees.preConnectGodSeesDevice(params["serialNumber"] as String, params["deviceChannelNumber"] as Int)
                    result.handleIntResult(ret)
                }
            }
            "createSession" -> {
                // Before creating the session the P2P wait limit is set to 5000 and sn is
                // pre-connected on channel 1; the session itself uses deviceChannelNumber, which
                // may differ.
                argumentsAsMap(call, result)?.let { params ->
                    QHVCNetGodSees.setGodSeesP2PConnectionSucceedMaxWaitTime(5 * 1000)
                    QHVCNetGodSees.preConnectGodSeesDevice(params["sn"] as String, 1)
                    // create session
                    val sessionId = params["sessionId"] as String
                    // streamType maps secondary to 2, third to 3 and any other string, such as
                    // main, to 1; receiveDataType maps flv to 2 and anything else to 1. A null
                    // string makes its cast throw.
                    QHVCNetGodSees.createGodSeesSessionByProductId(
                        params["productId"] as String,
                        params["authTime"].toLong()!!,
                        params["randomNum"] as Int,
                        params["productSign"] as String,
                        sessionId,
                        params["userId"] as String,
                        params["sn"] as String,
                        params["deviceChannelNumber"] as Int,
                        params["sessionType"] as Int,
                        mapOf("QHVC_NET_GODSEES_KEY_STREAM_TYPE" to (when (params["streamType"] as String) {
                            "secondary" -> 2
                            "third" -> 3
                            else -> 1
                        }),
                            "QHVC_NET_GODSEES_KEY_PLAYER_RECEIVE_DATA_TYPE" to (when (params["receiveDataType"] as String) {
                                "flv" -> 2
                                else -> 1
                            }))
                        , object : QHVCNetGodSees.OnCreateSessionCompletionListener<Int> {
                            // On failure no event channel or listeners are set up.
                            override fun onFailed(code: Int, message: String?) {
                                result.error(code.toString(), "onFailed: $message", null)
                            }

                            override fun onSuccess(sessionResult: Int?) {
                                // A null session result is replied as -1; the listeners below are
                                // registered either way.
                                result.handleIntResult(sessionResult ?: -1)

                                // One sink is shared by every listener of this session, so all
                                // event kinds reach the same Dart stream and are told apart by
                                // their event key.
                                val sink = EventSink()
                                // The name ends in #sessionId, so Dart must listen on that exact
                                // name; this is why listener payloads omit the session id.
                                EventChannel(messenger, "com.qihoo.smarthome/qhvcplayer/sdk/events#$sessionId").setStreamHandler(EventStreamHandler(sink))
                                QHVCNetGodSees.setOnGodSeesRecordUpdateCurrentTimestampListener(sessionId, RecordTimestampListener(sink))
                                QHVCNetGodSees.setOnGodSeesRecordPlaybackRateListener(sessionId, PlaybackRateListener(sink))
                                QHVCNetGodSees.setOnGodSeesRecordPlayCompleteListener(sessionId, PlayCompleteListener(sink))
                                // Takes no session id, so it is switched on for all sessions, not
                                // only this one.
                                QHVCNetGodSees.enableGodSeesMonitorVideoState(true)
                                QHVCNetGodSees.setOnGodSeesRecordTimelineListener(sessionId, TimelineListener(sink))
                                QHVCNetGodSees.setOnGodSeesPullStreamSucceedListener(sessionId, PullStreamListener(sink))
                                QHVCNetGodSees.setOnGodSeesSeekCompleteListener(sessionId, SeekCompleteListener(sink))
                                QHVCNetGodSees.setOnGodSeesErrorListener(sessionId, RecordErrorListener(sink))
                                // Frame data goes to the shared GodSeesRegistry singleton instead
                                // of the sink; dispose clears that registry.
                                QHVCNetGodSees.setOnGodSeesFrameDataListener(sessionId, GodSeesRegistry.INSTANCE)
                                QHVCNetGodSees.setOnGodSeesRtcSessionListener(sessionId, RtcSessionListener(sink))
                            }
                        }
                    )
                }
            }
            "disposeSession" -> {
                // Only the SDK session is destroyed; the event channel and any talker stored under
                // this id stay as they are.
                argumentsAsMap(call, result)?.let { params ->
                    val ret = QHVCNetGodSees.destroyGodSeesSession(params["sessionId"] as String)
                    result.handleIntResult(ret)
                }
            }
            "getGodSeesPlayUrl" -> {
                argumentsAsMap(call, result)?.let { params ->
                    val playUrl = QHVCNetGodSees.getGodSeesPlayUrl(params["sessionId"] as String)
                    if (playUrl != null) {
                        result.success(playUrl)
                    } else {
                        result.error("-1", "playUrl returns null", null)
                    }
                }
            }
            "updateSecurityKey" -> {
                // securityKeys is a list of maps, each with an Int key and a String value.
                argumentsAsMap(call, result)?.let { params ->
                    val keys = params["securityKeys"] as List<*>

                    // Pairs keep list order, so the two arrays built from them stay aligned by
                    // index.
                    val secList = mutableListOf<Pair<Int, String>>()
                    for (key in keys) {
                        if (key is Map<*,*>) {
                            // A map with a missing or mistyped entry throws from the cast instead
                            // of getting the -997 reply.
                            secList.add((key["key"] as Int) to (key["value"] as String))
                        } else {
                            result.error("-997", "param securityKey invalid", null)
                            // let is inline, so this return leaves onMethodCall itself after the
                            // single error reply and before any SDK call.
                            return
                        }
                    }

                    // Example: entries {key 1, value a} and {key 2, value b} become key array [1,
                    // 2] and value array [a, b].
                    val ret = QHVCNetGodSees.updateGodSeesVideoStreamSecurityKeys(params["sn"] as String,
                            secList.map { it.first }.toIntArray(),
                            secList.map { it.second }.toTypedArray(),
                            params["expire"] as Int
                        )
                    result.handleIntResult(ret)
                }
            }
            "mediaDataCallbackSwitch" -> {
                argumentsAsMap(call, result)?.let { params ->
                    Log.i("QhvcSdk", "mediaDataCallbackSwitch $params")
                    // The Boolean on is sent to the SDK as 1 or 0.
                    val ret = QHVCNetGodSees.mediaDataCallbackSwitch(params["sessionId"] as String, if (params["on"] as Boolean) 1 else 0)
                    result.handleIntResult(ret)
                }
            }
            "startRtcTalk" -> {
                argumentsAsMap(call, result)?.let { params ->
                    val sessionId = params["sessionId"] as String
                    // 1: half duplex, 2: full duplex
                    val talkType = when (params["talkType"] as String) {
                        "halfDuplex" -> 1
                        else -> 2
                    }
                    // getOrPut reuses a talker already stored for this id, so a second start calls
                    // start again on the same object.
                    val rtcTalkSession = rtcTalkSessions.getOrPut(sessionId) { SessionTalker(context, sessionId) }
                    rtcTalkSession.start(talkType)
                    // Replies 0 once start returns, without checking any outcome.
                    result.success(0)
                }
            }
            "stopRtcTalk" -> {
                argumentsAsMap(call, result)?.let { params ->
                    val rtcTalkSession = rtcTalkSessions.remove(params["sessionId"] as String)
                    if (rtcTalkSession != null) {
                        rtcTalkSession.stop()
                        result.success(0)
                    } else {
                        result.error("-1", "rtc to be stop is never started", null)
                    }
                }
            }
            "getDeviceFileDownloadUrlWithFileKey" -> {
                // The argument key is spelled bussinessSign, and Dart must send it that way; both
                // range bounds go through toLong.
                argumentsAsMap(call, result)?.let { params ->
                    val ret = QHVCNetGodSees.getDeviceFileDownloadUrlWithFileKey(params["fileKey"] as String,
                        params["clientId"] as String, params["appId"] as String, params["uid"] as String,
                        params["sn"] as String, params["bussinessSign"] as String,
                        params["token"] as String, params["rangeStart"].toLong()!!, params["rangeEnd"].toLong()!!,
                        params["maxReconnectCount"] as Int,
                        DownloadUrlCallback(result)
                    )
                    // Only a nonzero return is answered here; on zero DownloadUrlCallback gives
                    // the reply.
                    if (ret != 0) {
                        result.error(ret.toString(), "getDeviceFileDownloadUrl returns non zero", null)
                    }
                }
            }
            "getGodSeesRecordTimeline" -> {
                argumentsAsMap(call, result)?.let { params ->
                    Log.i("QhvcSdk", "getGodSeesRecordTimeline, $params")
                    // This reply carries only the request's return code; the timeline itself
                    // arrives later as a recordTimelines event from TimelineListener.
                    val ret = QHVCNetGodSees.getGodSeesRecordTimeline(params["sessionId"] as String, params["startTimeMs"].toLong()!!, params["endTimeMs"].toLong()!!)
                    result.handleIntResult(ret)

                }
            }
            "setDebugUtils" -> {
                // Unlike initialize, the whole argument map is read as the debug settings, not a
                // debugUtils entry.
                argumentsAsMap(call, result)?.let { params ->
                    QHVCSdk.getInstance().updateDebugUtils(parseDebugUtils(params))
                    result.success(Unit)
                }
            }
            "sendGodSeesBusinessTokenToDevice" -> {
                argumentsAsMap(call, result)?.let { params ->
                    val ret = QHVCNetGodSees.pullRemoteDeviceDataStream(params["sessionId"] as String, params["token"] as String)
                    result.handleIntResult(ret)
                }
            }
            "enableGodSeesMonitorVideoState" -> {
                // Takes a bare Boolean as arguments, unlike setMonitorVideoState, which reads
                // isOpen from a map; both call the same SDK function.
                val ret = QHVCNetGodSees.enableGodSeesMonitorVideoState(call.arguments as Boolean)
                result.handleIntResult(ret)
            }
            "setGodSeesRecordPlayRate" -> {
                argumentsAsMap(call, result)?.let { params ->
                    val ret = QHVCNetGodSees.setGodSeesRecordPlayRate(params["sessionId"] as String, params["rate"] as Double)
                    result.handleIntResult(ret)
                }
            }
            "seekGodSeesRecord" -> {
                argumentsAsMap(call, result)?.let { params ->
                    val ret = QHVCNetGodSees.setGodSeesRecordSeek(params["sessionId"] as String, params["timeMs"].toLong()!!)
                    result.handleIntResult(ret)
                }
            }
            "receiveSignalingData" -> {
                // The arguments must be the signalling data as one String.
                QHVCNetGodSees.receiveGodSeesSignallingData(call.arguments as String)
            }
            "setGodSeesRecordPause" -> {
                // checkSessionId supplies the session id; the raw SDK return is sent with success
                // instead of going through handleIntResult.
                checkSessionId(call.arguments, result)?.let { params ->
                    val ret = QHVCNetGodSees.setGodSeesRecordPause(params)
                    result.success(ret)
                }
            }
            "setGodSeesRecordResume" -> {
                checkSessionId(call.arguments, result)?.let { params ->
                    val ret = QHVCNetGodSees.setGodSeesRecordResume(params)
                    result.success(ret)
                }
            }
            "setMonitorVideoState" -> {
                argumentsAsMap(call, result)?.let { params ->
                    val ret = QHVCNetGodSees.enableGodSeesMonitorVideoState(params["isOpen"] as Boolean)
                    result.handleIntResult(ret)
                }
            }
            "decryptGodSeesMediaData" -> {
                // Both native values go through toLong, and the raw SDK return becomes the reply.
                argumentsAsMap(call, result)?.let { params ->
                    val ret = QHVCNetGodSees.decryptGodSeesMediaDataWithSecretKey(
                        params["decryptionRules"] as Int, params["secretKey"] as String,
                        params["nativePlayerCtx"].toLong()!!, params["nativePlayerPkt"].toLong()!!
                    )
                    result.success(ret)
                }
            }
            else -> result.notImplemented()
        }

    }

    /**
     * Returns null for anything that is not a map, including a missing entry; inside a map each
     * read field must be present with the right type or its cast throws.
     */
    private fun parseDebugUtils(params: Any?): DebugUtils? {
        var debugUtils: DebugUtils? = null
        if (params is Map<*, *>) {
            debugUtils = DebugUtils()
                .setWriteLogs(params["writeLogs"] as Boolean)
                .setPlayerLogLevel(params["playerLogLevel"] as Int)
                .setTransportLogLevel(params["transportLogLevel"] as Int)
                .setNetLogLevel(params["playerLogLevel"] as Int)
                .setKeyLogLevel(params["playerLogLevel"] as Int)
        }
        return debugUtils
    }
}
