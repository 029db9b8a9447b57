/*
 * Routes Flutter method-channel calls from Dart to a PlayerManager, with one branch per method
 * name. Most branches read a "textureId" from the argument map, call the matching manager method
 * with it, and turn the status it returns into a reply through handleIntResult. Player creation
 * replies with whatever createPlayer returns. Snapshot and recording replies can arrive later,
 * through nested callback classes that hold the channel result until the manager calls back.
 * Method names not listed get notImplemented.
 */
package flutter.player.bridge

import com.qihoo.livecloud.play.RecordConfig
import com.qihoo.livecloud.play.VideoRecordConfig
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Locale

class PlayerMethodHandler(private val platform: PlayerManager) :
    MethodChannel.MethodCallHandler {

    /**
     * Replies true to Dart once the manager reports that the snapshot succeeded, or replies with
     * an error whose code is the failure code as text, such as 5 becoming "5".
     */
    class SnapshotCallback(private val result: MethodChannel.Result) : Callback<Unit> {
        override fun onSuccess(value: Unit) {
            result.success(true)
        }

        override fun onFailed(code: Int, msg: String?) {
            result.error(code.toString(), msg, null)
        }
    }

    /**
     * Unlike SnapshotCallback, this replies through a ResultWrapper rather than the raw Result.
     * The same wrapper also gets the synchronous error path in "startRecorder".
     */
    class StartRecorderCallback(private val wrapper: ResultWrapper) : Callback<Unit> {
        override fun onSuccess(value: Unit) {
            wrapper.success(0)
        }

        override fun onFailed(code: Int, msg: String?) {
            wrapper.error(code.toString(), msg, null)
        }
    }

    /**
     * Builds a VideoRecordConfig only when the map's "type" is "video". Null input, a non-map
     * value or any other type all give null. The cast to Map<String, Any?> checks only that the
     * value is a Map, not its key or value types. A missing or non-Int "width" or "height" throws
     * ClassCastException.
     */
    private fun toRecordConfig(arg: Any?): RecordConfig? {
        if (arg == null) {
            return null
        }

        val v = arg as? Map<String, Any?>
        if (v == null) {
            return null
        }

        if (v["type"] == "video") {
            return VideoRecordConfig().apply {
                this.width = v["width"] as Int
                this.height = v["height"] as Int
            }
        }

        return null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Holds the manager under a local name. The creation branches then declare their own inner
        // "player" for the value they send back.
        val player = this.platform

        when (call.method) {
            "createPlayer" -> {
                // When argumentsAsMap yields null, the handler returns here without making any
                // reply call of its own.
                val params = argumentsAsMap(call, result) ?: return

                // Every non-nullable cast below throws if its key is missing or has the wrong
                // type. Here "decryptMethod" is read as a String, while "createBasicPlayer" reads
                // it as an Int code.
                val player = player.createPlayer(
                    playerType = params["videoType"] as Int,
                    url = params["url"] as String,
                    decryptKey = params["decryptKey"] as? String,
                    encryptMethod = params["decryptMethod"] as? String,
                    channelId = params["channelId"] as String,
                    cloudSessionId = params["sessionId"] as? String,
                    fsPlaybackType = params["playMode"] as Int,
                    decodeMode = params["decodeMode"] as String,
                    enableHevcSei = params["enableAnalyzeSei"] as Boolean,
                    cloudControlMode = params["cloudControlMode"] as String,
                    writeStream = params["writeStream"] as Boolean
                )

                result.success(player)
            }

            "createBasicPlayer" -> {
                val params = argumentsAsMap(call, result) ?: return

                val videoType = params["videoType"] as Int
                val url = params["url"] as String
                val channelId = (params["channelId"] as String)
                // The session id is the current epoch milliseconds written as digits, for example
                // 12345 becoming "12345". Locale.US keeps the digits ASCII whatever the device
                // locale.
                val sessionId = String.format(Locale.US, "%d", System.currentTimeMillis())

                val key = params["decryptKey"] as? String
                // Only the integers 0, 1 and 2 map to a method name. Any other value, including a
                // missing key, passes null as encryptMethod.
                val from = when (params["decryptMethod"]) {
                    0 -> "mp4"
                    1 -> "shuidi"
                    2 -> "dishi"
                    else -> null
                }

                // The remaining options are fixed here rather than taken from Dart.
                val playMode = 1
                val decodeMode = "smart"
                val enableAnalyzeSei = true
                val cloudControlMode = "default"
                val writeStream = false

                val player = player.createPlayer(
                    playerType = videoType,
                    url = url,
                    decryptKey = key,
                    encryptMethod = from,
                    channelId = channelId,
                    cloudSessionId = sessionId,
                    fsPlaybackType = playMode,
                    decodeMode = decodeMode,
                    enableHevcSei = enableAnalyzeSei,
                    cloudControlMode = cloudControlMode,
                    writeStream = writeStream
                )

                result.success(player)
            }

            "disposePlayer",
            "release" -> {
                val params = argumentsAsMap(call, result) ?: return
                // The "!!" throws NullPointerException when toLong yields null, for example when
                // "textureId" is absent.
                val textureId = params["textureId"].toLong()!!

                player.dispose(textureId)

                result.success(0)
            }

            "play" -> {
                val params = argumentsAsMap(call, result) ?: return
                val textureId = params["textureId"].toLong()!!

                val ret = player.play(textureId)

                // The manager's int status becomes the reply through handleIntResult, and "stop",
                // "pause", "seekto" and the other simple commands follow the same pattern.
                result.handleIntResult(ret)
            }

            "stop" -> {
                val params = argumentsAsMap(call, result) ?: return
                val textureId = params["textureId"].toLong()!!

                val ret = player.stop2(textureId)

                result.handleIntResult(ret)
            }

            "pause" -> {
                val params = argumentsAsMap(call, result) ?: return
                val textureId = params["textureId"].toLong()!!

                val ret = player.pause2(textureId)

                result.handleIntResult(ret)
            }

            "seekto" -> {
                val params = argumentsAsMap(call, result) ?: return
                val textureId = params["textureId"].toLong()!!
                // The target position is read from the key "duration" and must be an Int.
                val position = params["duration"] as Int

                val ret = player.seekTo2(textureId, position)

                result.handleIntResult(ret)
            }

            "startRecorder" -> {
                val params = argumentsAsMap(call, result) ?: return
                val wrapper = ResultWrapper(result)

                var format: String? = null
                // Only format code 1 is supported, and it maps to "mp4". Any other code leaves
                // format null and gets the error reply below. A missing or non-Int code throws on
                // the cast.
                when (params["recordFormat"] as Int) {
                    1 -> {
                        format = "mp4"
                    }
                }

                if (format == null) {
                    result.error("-788", "recordFormat not supported, ${params["recordFormat"]}", null)
                    return
                }

                val config = toRecordConfig(params["config"])
                val textureId = params["textureId"].toLong()!!
                val filePath = params["filePath"] as String

                // The callback reports success as 0 or a failure through the wrapper when
                // recording starts. A non-zero value returned straight from this call is also
                // reported through that wrapper.
                val ret = player.startRecording(
                    textureId,
                    filePath,
                    format,
                    config,
                    StartRecorderCallback(wrapper)
                )

                if (ret != 0) {
                    wrapper.error(ret.toString(), "startRecorder returns non-zero", null)
                }
            }

            "stopRecorder" -> {
                val params = argumentsAsMap(call, result) ?: return
                val textureId = params["textureId"].toLong()!!

                val ret = player.stopRecording(textureId)

                result.handleIntResult(ret)
            }

            "getDuration" -> {
                val params = argumentsAsMap(call, result) ?: return
                val textureId = params["textureId"].toLong()!!

                val ret = player.getDuration2(textureId)

                result.handleIntResult(ret)
            }

            "getCurrentPosition" -> {
                val params = argumentsAsMap(call, result) ?: return
                val textureId = params["textureId"].toLong()!!

                val ret = player.getPosition(textureId)

                result.handleIntResult(ret)
            }

            "setVolume" -> {
                val params = argumentsAsMap(call, result) ?: return
                val textureId = params["textureId"].toLong()!!
                val volume = params["volume"].toFloat()

                // When toFloat gives null, the volume falls back to 1.0f.
                val ret = player.setVolume2(textureId, volume ?: 1.0f)

                result.handleIntResult(ret)
            }

            "getVolume" -> {
                val params = argumentsAsMap(call, result) ?: return
                val textureId = params["textureId"].toLong()!!

                val ret = player.getVolume2(textureId)

                // A negative value is treated as an error code and truncated to an integer, so
                // -3.0 becomes "-3". Zero and above are sent back unchanged as the volume.
                if (ret < 0) {
                    result.error(ret.toInt().toString(), "getVolume returns non-zero", null)
                } else {
                    result.success(ret)
                }
            }

            "setMute" -> {
                val params = argumentsAsMap(call, result) ?: return
                val textureId = params["textureId"].toLong()!!

                val ret = player.setMute2(textureId, (params["mute"] as Boolean))

                result.handleIntResult(ret)
            }

            "getMediaInformation" -> {
                val params = argumentsAsMap(call, result) ?: return
                val textureId = params["textureId"].toLong()!!

                val ret = player.getMediaInformation2(textureId)

                // A null result is reported under the error code "-798", and any other value is
                // passed to Dart as is.
                if (ret == null) {
                    result.error("-798", "getMediaInfomation returns null", null)
                } else {
                    result.success(ret)
                }
            }

            "setDataSource" -> {
                // no reply is sent for this method
            }

            "setScreenOnWhilePlaying" -> {
                val params = argumentsAsMap(call, result) ?: return
                val textureId = params["textureId"].toLong()!!

                val ret = player.setScreenOnWhilePlaying2(
                    textureId,
                    (params["on"] as Boolean)
                )

                result.handleIntResult(ret)
            }

            "snapshot" -> {
                val params = argumentsAsMap(call, result) ?: return

                val textureId = params["textureId"].toLong()!!
                val path = params["path"] as String
                val callback = SnapshotCallback(result)

                // A false return means the callback will not be relied on for this call, so the
                // error reply "-1" is sent at once. On true, the reply is left to
                // SnapshotCallback.
                if (!player.takeSnapshot(textureId, path, callback)) {
                    result.error("-1", "snapshot returns false", null)
                }
            }

            "setPlayBackRate" -> {
                val params = argumentsAsMap(call, result) ?: return

                val textureId = params["textureId"].toLong()!!
                // A rate that toFloat cannot produce falls back to 1.0f, just as setVolume does.
                val rate = params["rate"].toFloat() ?: 1.0f

                val ret = player.setPlaybackRate(textureId, rate)

                result.handleIntResult(ret)
            }

            "prepareAsync" -> {
                val params = argumentsAsMap(call, result) ?: return
                val textureId = params["textureId"].toLong()!!

                val ret = player.prepareAsync2(textureId)

                result.handleIntResult(ret)
            }

            "setRenderEnabled" -> {
                val params = argumentsAsMap(call, result) ?: return
                val textureId = params["textureId"].toLong()!!

                val ret = player.setRenderEnabled(textureId, params["enabled"] as Boolean)

                result.handleIntResult(ret)
            }

            else -> {
                // Unknown method names are reported back to Dart as not implemented.
                result.notImplemented()
            }
        }
    }
}
