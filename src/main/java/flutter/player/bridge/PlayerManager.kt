/*
 * Connects a Flutter app to native QHVCPlayer instances, each drawing into a Flutter surface
 * texture. createPlayer builds the texture, the player and an event channel named after the
 * texture id, then stores them as a PlayerEntry in the shared players map under that id. Most
 * other public methods take that id, look up the entry and forward to the player, returning -899
 * (or null/false) when no entry exists. Player callbacks become maps with an "event" key, pushed
 * through the entry's EventSink to whichever Dart listener is attached. The map and the undistort
 * flag live in the companion object, so every PlayerManager instance shares them; dispose and
 * disposeAll release entries.
 */
package flutter.player.bridge

import android.content.Context
import android.graphics.Bitmap
import android.media.AudioManager
import android.util.Log
import com.qihoo.livecloud.play.RecordConfig
import com.qihoo.livecloud.play.VideoRecordConfig
import com.qihoo.livecloud.undistort.UnDistortJni
import com.qihoo.videocloud.IQHVCPlayer
import com.qihoo.videocloud.IQHVCPlayerAdvanced
import com.qihoo.videocloud.QHVCPlayer
import com.qihoo.videocloud.api.QHVCNetGodSees
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.view.TextureRegistry
import java.io.File
import java.io.FileOutputStream

/**
 * textureRegistry supplies each player's output surface, massenger carries the per-player event
 * channels, and context is used for the player, the undistort setup and audio focus.
 */
class PlayerManager(
    private val textureRegistry: TextureRegistry,
    private val massenger: BinaryMessenger,
    private val context: Context
) {
    /**
     * Picks the format from the text after the last dot, lowercased: "a/shot.PNG" gives PNG and
     * "x.webp" gives WEBP. Anything else gives JPEG, and so does a path with no dot, because split
     * then returns the whole path as the last piece.
     */
    private fun parseCompressFormat(path: String): Bitmap.CompressFormat {
        return when (path.split(".").lastOrNull()?.lowercase()) {
            "png" -> Bitmap.CompressFormat.PNG
            "webp" -> Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.JPEG
        }
    }

    /**
     * Returns the texture id, which every other method uses as playerId. Nothing here calls
     * prepareAsync, so playback begins only after prepareAsync2 is called and the prepared
     * listener fires. A failing setDataSource is reported as an error event, but the entry is
     * still stored and the id still returned.
     */
    fun createPlayer(
        playerType: Int,
        url: String,
        decryptKey: String?,
        encryptMethod: String?,
        channelId: String,
        cloudSessionId: String?,
        fsPlaybackType: Int,
        decodeMode: String,
        enableHevcSei: Boolean,
        cloudControlMode: String,
        writeStream: Boolean
    ): Long {
        // The texture id is the key in players and the suffix of the event channel name, so one
        // value ties the texture, the player and the channel together.
        val surfaceTexture = textureRegistry.createSurfaceTexture()

        val player = QHVCPlayer(context)

        val playerEvents = EventSink()

        // Putting the id in the channel name gives every player its own event stream. dispose
        // rebuilds exactly this name to clear the handler, so both strings must stay in step.
        val eventChannel = EventChannel(
            massenger,
            "com.qihoo.smarthome/qhvcplayer/player/events#${surfaceTexture.id()}"
        )

        // The Dart side's sink is attached to playerEvents when it starts listening and detached
        // on cancel, so listeners can come and go while the player lives.
        eventChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onCancel(arguments: Any?) {
                playerEvents.setDelegate(null)
            }

            override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
                playerEvents.setDelegate(events)
            }

        })

        // A frame listener exists only when cloudSessionId is given. It is paired with that id and
        // kept in the entry, so release can unregister the same pair that is registered below.
        var godSeesListener: Pair<String, QHVCNetGodSees.OnGodSeesReceiveFrameDataListener>? =
            if (cloudSessionId != null) Pair(
                cloudSessionId,
                godSeesReceiveListener(player)
            ) else null
        val playerEntry = PlayerManager.PlayerEntry(
            playing = false,
            texture = surfaceTexture,
            player = player, eventSink = playerEvents,

            godSeesListener
        )

        // The entry is stored before any listener is set, so the id is known to every other method
        // by the time callbacks start arriving.
        players[surfaceTexture.id()] = playerEntry
        if (godSeesListener != null) {
            GodSeesRegistry.INSTANCE.addListener(
                godSeesListener.first,
                godSeesListener.second
            )
        }

        // This is the only place that starts playback after preparation, and the only place that
        // sets playing, which play() checks.
        player.setOnPreparedListener(object : IQHVCPlayer.OnPreparedListener {
            override fun onPrepared() {
                player.start()
                playerEntry.playing = true
            }
        })

        player.setOnErrorListener(
            errorListener(playerEvents)
        )
        // One listener instance is shared by all players, and it only writes to the log.
        player.setOnPlayerNetStatsListener(playerNetStatsListener)

        // The flag lives in the companion object, so the global undistort setup runs once for the
        // first player and dispose never resets it.
        if (!undistortInitialized) {
            UnDistortJni.undistort_global_init(context)
            undistortInitialized = true
            Log.i("undistor", "初始化畸变校正")
        }

        player.useSwapSurface(true)
        player.enableUndistort(true)

        val params = HashMap<Int, Int>()
        params.put(0, 30)
        params.put(1, 40)
        params.put(2, 0)
        params.put(3, 0)

        player.setUndistorType(0, params)
        player.setOnInfoListener(
            infoListener(
                playerEvents,
                surfaceTexture,
                player
            )
        )
        player.setOnVideoSizeChangedListener(
            videoSizeListener(
                player,
                surfaceTexture,
                playerEvents
            )
        )
        player.setOnProgressChangeListener(
            progressListener(playerEvents)
        )
        player.setOnCompletionListener(
            completionListener(
                playerEvents
            )
        )
        player.setOnSeekCompleteListener(
            seekCompleteListener(
                playerEvents
            )
        )
        // Each buffering callback becomes its own event name. The what argument is dropped, and
        // only the progress callback forwards percent.
        player.setOnBufferingEventListener(object : IQHVCPlayer.OnBufferingEventListener {
            override fun onBufferingProgress(what: Int, percent: Int) {
                playerEvents.success(
                    mapOf(
                        "event" to "bufferingEventBuffering",
                        "percent" to percent
                    )
                )
            }

            override fun onBufferingStart(what: Int) {
                playerEvents.success(
                    mapOf(
                        "event" to "bufferingEventStart"
                    )
                )
            }

            override fun onBufferingStop(what: Int) {
                playerEvents.success(
                    mapOf(
                        "event" to "bufferingEventStop"
                    )
                )
            }

        })
        player.setOnBufferingUpdateListener(object : IQHVCPlayer.OnBufferingUpdateListener {
            override fun onBufferingUpdate(code: Int, percent: Int) {
                playerEvents.success(
                    mapOf(
                        "event" to "bufferingUpdate",
                        "percent" to percent
                    )
                )
            }
        })

        // Sends a buffering-start event before the data source is even set, so Dart sees buffering
        // from the first moment.
        playerEvents.success(
            mapOf(
                "event" to "bufferingEventStart"
            )
        )

        // Packet-level decryption: "xor" maps to 1, "rc4" maps to 2, and anything else maps to 0,
        // which logs a warning and installs no packet listener. For example, a cloudSessionId with
        // a null encryptMethod enters this block, logs, and leaves packets untouched.
        if (cloudSessionId != null || encryptMethod != null) {
            val decryptType = when (encryptMethod) {
                "xor" -> {
                    1
                }

                "rc4" -> {
                    2
                }

                else -> {
                    Log.w("QhvcSdk", "11encryptMethod $encryptMethod unsupported, fallback to Rule None")
                    0
                }
            }
            if (decryptType != 0) {
                player.setOnPacketListener(object : IQHVCPlayerAdvanced.OnPacketListener {
                    override fun onPacket(
                        index: Int,
                        data: Long,
                        size: Long
                    ): Long {
                        // Each packet's native data handle and size go to the decrypt call
                        // together with decryptKey and the chosen type, and the Long it returns is
                        // given back to the player.
                        return QHVCNetGodSees.decryptGodSeesMediaDataWithSecretKey(
                            decryptType,
                            decryptKey,
                            data,
                            size
                        )
                    }

                })
            }
        }
        // Only "soft" selects 10. Any other decodeMode string, including an unknown one, selects
        // 11.
        val videoStatsMode = when (decodeMode) {
            "soft" -> 10
            else -> 11
        }
        // "lowDelay" maps to 2 and "cardRec" maps to 3. Any other cloudControlMode falls back to
        // 1.
        val playMode = when (cloudControlMode) {
            "lowDelay" -> 2
            "cardRec" -> 3
            else -> 1
        }
        // A second mapping of encryptMethod, separate from the packet one: "mp4" is 0, "shuidi" is
        // 1, "dishi" is 2, and all others are -1. "xor" and "rc4" therefore land on -1 here and
        // are handled only by the packet listener above.
        val decryptType = when (encryptMethod) {
            "mp4" -> {
                0
            }

            "shuidi" -> {
                1
            }

            "dishi" -> {
                2
            }

            else -> {
                Log.w(
                    "QhvcSdk",
                    "encryptMethod $encryptMethod unsupported, fallback to Rule None"
                )
                -1
            }
        }
        // These keyed settings travel to the SDK through setDataSource. Booleans are sent as 1 or
        // 0.
        val dataSourceConfigs: MutableMap<String, Any> = mutableMapOf()
        dataSourceConfigs.put(
            "com.qihoo.videocloud.QHVCPlayer.writeStream",
            if (writeStream) 1 else 0
        )
        dataSourceConfigs.put(
            "com.qihoo.videocloud.QHVCPlayer.decodeMode",
            videoStatsMode
        )
        dataSourceConfigs.put(
            "com.qihoo.videocloud.QHVCPlayer.enableAnalyzeSei",
            if (enableHevcSei) 1 else 0
        )
        // The caller's fsPlaybackType goes in under the playMode key, while the mapped
        // cloudControlMode value goes in under its own key.
        dataSourceConfigs.put(
            "com.qihoo.videocloud.QHVCPlayer.playMode",
            fsPlaybackType
        )
        dataSourceConfigs.put("com.qihoo.videocloud.QHVCPlayer.cloudControlMode", playMode)
        // The decrypt settings are added only when the type is known and a key exists. A known
        // type with a null key adds neither entry.
        if (decryptType != -1 && decryptKey != null) {
            dataSourceConfigs.put(
                "com.qihoo.videocloud.QHVCPlayer.decrypt_type",
                decryptType
            )
            dataSourceConfigs.put(
                "com.qihoo.videocloud.QHVCPlayer.decrypt_key",
                decryptKey
            )
        }
        if (cloudSessionId != null) {
            dataSourceConfigs.put(
                "com.qihoo.videocloud.QHVCPlayer.sessionId",
                cloudSessionId
            )
        }
        // i is setDataSource's status. The surface is still attached whatever i is, and any
        // non-zero value is reported afterwards.
        val i = player.setDataSource(
            playerType,
            url,
            channelId,
            dataSourceConfigs
        )
        player.setSurface(
            "new",
            surfaceTexture.surfaceTexture()
        )
        // A failed setup is reported as what -9009, with the SDK status carried as extra.
        if (i != 0) {
            playerEvents.success(
                mapOf(
                    "event" to "error",
                    "what" to -9009,
                    "extra" to i
                )
            )
        }
        // Focus is requested for every new player, but the result is only logged and never stops
        // creation.
        requestAudioFocus2()
        return surfaceTexture.id()
    }

    /**
     * Only gain and loss are logged, and other focus changes are ignored. The same instance is
     * passed when focus is abandoned in dispose, which the AudioManager needs in order to match
     * the earlier request.
     */
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        Log.d(
            "playerchange",
            "audioChange"
        )
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                Log.d("QhvcSdk", "GAIN")
            }

            AudioManager.AUDIOFOCUS_LOSS -> {
                Log.d("QhvcSdk", "LOSS")
            }
        }
    }

    /**
     * Uses the stream-based request for STREAM_MUSIC with AUDIOFOCUS_GAIN. Anything other than
     * REQUEST_GRANTED is logged as an error together with the returned code.
     */
    private fun requestAudioFocus2() {
        val audioManager =
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val lRequestAudioFocus = audioManager.requestAudioFocus(
            audioFocusListener,
            // Use the music stream.
            AudioManager.STREAM_MUSIC,
            // Request permanent focus.
            AudioManager.AUDIOFOCUS_GAIN
        )
        if (lRequestAudioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d("QhvcSdk", "getFocus success")
        } else {
            Log.e("QhvcSdk", "getFocus failed$lRequestAudioFocus")
        }
    }

    /**
     * Frames of the player's camera session are written into the player, which plays them when
     * its data source is the outside stream.
     */
    private fun godSeesReceiveListener(player: QHVCPlayer) =
        QHVCNetGodSees.OnGodSeesReceiveFrameDataListener { _, type, plane, mode, frame, extra, count, rate ->
            player.writeStream(player.playerId, type, plane, mode, frame, extra, count, rate)
        }

    /**
     * Forwards what and extra unchanged and returns true to the player.
     */
    private fun errorListener(sink: EventSink) = IQHVCPlayer.OnErrorListener { _, what, extra ->
        sink.success(mapOf("event" to "error", "what" to what, "extra" to extra))
        true
    }

    /**
     * Logs receive rate, loss, fps, bitrate and caton count. The remaining parameters are ignored.
     */
    private val playerNetStatsListener =
        IQHVCPlayerAdvanced.OnPlayerNetStatsListener { _, recvKbps, lossRate, _, fps, videoBitrate, _, catonCount, _, _ ->
            Log.d("QhvcSdk", "net stats $recvKbps kbps, loss $lossRate, fps $fps, bitrate $videoBitrate, caton $catonCount")
        }

    /**
     * Forwards what and extra as an "info" event. The texture and player arguments are not used.
     */
    private fun infoListener(sink: EventSink, texture: TextureRegistry.SurfaceTextureEntry, player: QHVCPlayer) =
        IQHVCPlayer.OnInfoListener { _, what, extra ->
            sink.success(mapOf("event" to "info", "what" to what, "extra" to extra))
        }

    /**
     * The texture's buffer takes the video's size and the player draws over all of it, so the
     * Flutter side shows the video unscaled.
     */
    private fun videoSizeListener(player: QHVCPlayer, texture: TextureRegistry.SurfaceTextureEntry, sink: EventSink) =
        IQHVCPlayer.OnVideoSizeChangedListener { _, width, height ->
            texture.surfaceTexture().setDefaultBufferSize(width, height)
            player.setSurfaceViewport(0, 0, width, height)
            // The event goes out after the buffer and viewport are resized, carrying the same
            // width and height.
            sink.success(mapOf("event" to "videoSizeChanged", "width" to width, "height" to height))
        }

    /**
     * total and progress are passed through exactly as the SDK reports them.
     */
    private fun progressListener(sink: EventSink) = IQHVCPlayer.onProgressChangeListener { _, total, progress ->
        sink.success(mapOf("event" to "progressChange", "total" to total, "progress" to progress))
    }

    private fun completionListener(sink: EventSink) = IQHVCPlayer.OnCompletionListener {
        sink.success(mapOf("event" to "completion"))
    }

    private fun seekCompleteListener(sink: EventSink) = IQHVCPlayer.OnSeekCompleteListener {
        sink.success(mapOf("event" to "seekComplete"))
    }

    /**
     * Adapts the SDK's recorder outcome to the callback. A failure keeps the SDK error code and
     * adds a fixed message.
     */
    private fun recorderListener(callback: Callback<Unit>) = object : IQHVCPlayerAdvanced.OnRecordListener {
        override fun onRecordSuccess() = callback.onSuccess(Unit)

        override fun onRecordFailed(errorCode: Int) = callback.onFailed(errorCode, "record failed")
    }

    /**
     * Returns false after failing the callback with -899 when the id is unknown; otherwise returns
     * snapshot()'s own result. All callback calls are posted to the main handler, and the file is
     * encoded and written on the executor rather than on the thread that delivers the bitmap.
     */
    fun takeSnapshot(
        playerId: Long,
        filePath: String,
        callback: Callback<Unit>
    ): Boolean {
        val player = players[playerId]
        if (player == null) {
            callback.onFailed(-899, "player not found")
            return false
        }

        Log.i(
            "QhvcSdk",
            "snapshot started $filePath"
        )

        return player.player.snapshot(object : IQHVCPlayerAdvanced.QHVCSnapshotListener {
            override fun onError(errorCode: Int, errorMsg: String) {
                ThreadHub.getMainHandler().post {
                    callback.onFailed(errorCode, errorMsg)
                }
            }

            override fun onSuccess(bitmap: Bitmap?) {
                // A null bitmap counts as a failure with code -1, and nothing is written.
                if (bitmap == null) {
                    ThreadHub.getMainHandler().post {
                        callback.onFailed(-1, "bitmap is null")
                    }
                    return
                }

                Log.i(
                    "QhvcSdk",
                    "snapshot success $filePath"
                )

                ThreadHub.getExecutor().submit(Runnable {
                    try {
                        Log.i(
                            "QhvcSdk",
                            "snapshot done $filePath"
                        )
                        // An existing file is deleted and created again before the stream is
                        // opened.
                        val target = File(filePath)
                        if (target.exists()) {
                            target.delete()
                            target.createNewFile()
                        }
                        // Quality 100 with the format taken from the extension. For example,
                        // "/sd/a.jpg" gives JPEG and "/sd/a.png" gives PNG, where Android ignores
                        // the quality value.
                        FileOutputStream(filePath).use { out ->
                            bitmap.compress(
                                parseCompressFormat(filePath), 100, out
                            )
                            out.close()
                        }

                        Log.i(
                            "QhvcSdk",
                            "snapshot write done $filePath"
                        )

                        ThreadHub.getMainHandler().post {
                            callback.onSuccess(Unit)
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        ThreadHub.getMainHandler().post {
                            callback.onFailed(-2, "bitmap write failed, ${e.toString()}")
                        }
                    }

                })
            }

        })
    }

    fun play(playerId: Long): Int {
        val player = players[playerId]
        if (player != null) {
            Log.i("QhvcSdk", "play");
            // The flag is set once the prepared listener has started the player.
            if (player.playing) {
                // Only release ever clears playing, so once prepared, later play calls always
                // reach start.
                return player.player.start()
            } else {
                Log.i("QhvcSdk", "can not play")
                // Before preparation, play returns 0 without starting, so the caller cannot tell a
                // skipped play from a successful one.
                return 0
            }
        }
        // -899 is the same code takeSnapshot reports as "player not found".
        return -899
    }

    /**
     * Like the wrappers below, returns the SDK's status for a known id and -899 for an unknown
     * one.
     */
    fun pause2(playerId: Long): Int {
        val player = players[playerId]
        if (player != null) {
            return player.player.pause()
        }
        return -899
    }

    fun stop2(playerId: Long): Int {
        val player = players[playerId]
        if (player != null) {
            return player.player.stop()
        }
        return -899
    }

    fun prepareAsync2(playerId: Long): Int {
        val player = players[playerId]
        if (player != null) {
            return player.player.prepareAsync()
        }
        return -899
    }

    fun getDuration2(playerId: Long): Int {
        val player = players[playerId]
        if (player != null) {
            return player.player.duration
        }
        return -899
    }

    fun getPosition(playerId: Long): Int {
        val player = players[playerId]
        if (player != null) {
            return player.player.currentPosition
        }
        return -899
    }

    fun seekTo2(playerId: Long, position: Int): Int {
        val player = players[playerId]
        if (player != null) {
            return player.player.seekTo(position)
        }
        return -899
    }

    fun setVolume2(playerId: Long, volume: Float): Int {
        val player = players[playerId]
        if (player != null) {
            return player.player.setVolume(volume)
        }
        return -899
    }

    /**
     * An unknown id yields -899f in place of a volume.
     */
    fun getVolume2(playerId: Long): Float {
        val player = players[playerId]
        if (player != null) {
            return player.player.volume
        }
        return -899f
    }

    fun setPlaybackRate(playerId: Long, rate: Float): Int {
        val player = players[playerId]
        if (player != null) {
            return player.player.setPlayBackRate(rate)
        }
        return -899
    }

    fun setMute2(playerId: Long, mute: Boolean): Int {
        val player = players[playerId]
        if (player != null) {
            return player.player.setMute(mute)
        }
        return -899
    }

    /**
     * Reports 0 for any known id, since no status is taken from the call.
     */
    fun setScreenOnWhilePlaying2(playerId: Long, screenOn: Boolean): Int {
        val player = players[playerId]
        if (player != null) {
            player.player.setScreenOnWhilePlaying(screenOn)
            return 0
        }
        return -899
    }

    /**
     * The SDK call takes a disable flag, so render true becomes disableRender(false).
     */
    fun setRenderEnabled(playerId: Long, render: Boolean): Int {
        val player = players[playerId]
        if (player != null) {
            return player.player.disableRender(!render)
        }
        return -899
    }

    /**
     * An unknown id gives null here, not -899.
     */
    fun getMediaInformation2(playerId: Long): Map<String, Any?>? {
        val player = players[playerId]
        if (player != null) {
            return player.player.mediaInformation
        }
        return null
    }

    /**
     * Builds the recorder settings from the player's current media information and the caller's
     * settings. The casts need "video_width", "video_height", "video_fps" and "audio_channel" to
     * be Int values in that map whenever they are used, otherwise they throw.
     */
    fun startRecording(
        playerId: Long,
        filePath: String,
        recordFormat: String,
        recordConfig: RecordConfig?,
        callback: Callback<Unit>
    ): Int {
        val player = players[playerId]
        if (player != null) {
            val mediaInformation = player.player.mediaInformation
            // True when recordConfig is null or any RecordConfig other than VideoRecordConfig; all
            // values then come from media information and fixed defaults.
            val replayRecordConfig = recordConfig !is VideoRecordConfig
            var config1 = VideoRecordConfig()
            if (!replayRecordConfig) {
                val config = recordConfig as VideoRecordConfig
                // Each caller value is kept only when positive, otherwise the media value is used.
                // For example, a width of 0 with a video_width of 1280 gives 1280.
                config1.setWidth(
                    if (config.getWidth() > 0) config.getWidth() else mediaInformation.get(
                        "video_width"
                    ) as Int
                )
                config1.setHeight(
                    if (config.getHeight() > 0) config.getHeight() else mediaInformation.get(
                        "video_height"
                    ) as Int
                )
                // Bitrate uses a safe cast, so a missing or non-Int "bitrate" becomes 0 instead of
                // throwing.
                config1.setVideoBitrate(if (config.getVideoBitrate() > 0) config.getVideoBitrate() else (mediaInformation.get("bitrate") as? Int)?: 0)
                config1.setAudioSampleRate(if (config.getAudioSampleRate() > 0) config.getAudioSampleRate() else 44100)
                config1.setVideoFps(
                    if (config.getVideoFps() > 0) config.getVideoFps() else mediaInformation.get(
                        "video_fps"
                    ) as Int
                )
                // The I-frame interval and orientation are copied only when positive; otherwise
                // VideoRecordConfig keeps its own values.
                if (config.getiFrameInterval() > 0)
                    config1.setiFrameInterval(config.getiFrameInterval())
                config1.setAudioChannel(
                    if (config.getAudioChannel() > 0) config.getAudioChannel() else mediaInformation.get(
                        "audio_channel"
                    ) as Int
                )
                // The caller branch defaults audio bitrate to 256000, while the fallback branch
                // reads "audio_bitrate" and uses 0 when it is missing.
                config1.setAudioBitrate(if (config.getAudioBitrate() > 0) config.getAudioBitrate() else 256000)
                if (config.getOrientation() > 0)
                    config1.setOrientation(config.getOrientation())
            } else {
                config1.setWidth(mediaInformation.get("video_width") as Int)
                config1.setHeight(mediaInformation.get("video_height") as Int)
                config1.setVideoBitrate((mediaInformation.get("bitrate")) as? Int ?: 0)
                config1.setAudioBitrate((mediaInformation.get("audio_bitrate")) as? Int ?: 0)
                // The sample rate is always 44100 when no caller config is given.
                config1.setAudioSampleRate(44100)
                config1.setVideoFps(mediaInformation.get("video_fps") as Int)
                config1.setAudioChannel(mediaInformation.get("audio_channel") as Int)
            }
            // The returned status covers only the start; the final outcome arrives later through
            // recorderListener.
            return player.player.startRecorder(
                filePath, recordFormat, config1,
                recorderListener(callback)
            )
        }
        return -899
    }

    fun stopRecording(playerId: Long): Int {
        val player = players[playerId]
        if (player != null) {
            return player.player.stopRecorder()
        }
        return -899
    }

    /**
     * An unknown id releases nothing. The empty-map audio check still runs afterwards.
     */
    fun dispose(playerId: Long) {
        players.remove(playerId)?.let { entry ->
            entry.release()
            // A new EventChannel with the same name as createPlayer's clears the handler the
            // messenger holds for that name, so Dart gets no further events for this id.
            EventChannel(
                massenger,
                "com.qihoo.smarthome/qhvcplayer/player/events#$playerId"
            ).setStreamHandler(null)
        }
        // Focus is abandoned only when the last player is disposed here, with the same listener
        // instance that made the request.
        if (players.isEmpty()) {
            (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
                .abandonAudioFocus(audioFocusListener)
        }
    }

    /**
     * Holds what createPlayer made for one id, so release can tear all of it down together.
     */
    class PlayerEntry(
        var playing: Boolean,
        private val texture: TextureRegistry.SurfaceTextureEntry,
        val player: QHVCPlayer,
        private val eventSink: EventSink,
        private val frameListener: Pair<String, QHVCNetGodSees.OnGodSeesReceiveFrameDataListener>?
    ) {
        /**
         * The sequence is: end the Dart stream, remove the exact frame listener pair createPlayer
         * registered, stop and release the player, clear its listeners, then release the texture
         * and reset playing.
         */
        fun release() {
            eventSink.endOfStream()
            if (frameListener != null)
                GodSeesRegistry.INSTANCE.removeListener(frameListener.first, frameListener.second)
            player.stop()
            player.release()
            player.setOnPreparedListener(null)
            player.setOnProgressChangeListener(null)
            player.setOnSeekCompleteListener(null)
            player.setOnCompletionListener(null)
            player.setOnVideoSizeChangedListener(null)
            player.setOnBufferingEventListener(null)
            player.setOnBufferingUpdateListener(null)
            player.setOnInfoListener(null)
            player.setOnErrorListener(null)
            player.setOnPacketListener(null)
            texture.release()
            playing = false
        }
    }

    companion object {
        /**
         * Releases every entry and empties the map. Unlike dispose, it neither clears the event
         * channel handlers nor abandons audio focus.
         */
        fun disposeAll() {
            for ((_, value) in players) {
                value.release()
            }
            players.clear()
        }

        /**
         * Keyed by texture id and kept in insertion order. Being in the companion object, it is
         * shared by all PlayerManager instances.
         */
        private val players = LinkedHashMap<Long, PlayerEntry>()
        private var undistortInitialized = false

    }
}
