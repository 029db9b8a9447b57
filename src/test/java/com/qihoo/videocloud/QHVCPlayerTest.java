/*
 * Each test builds a QHVCPlayer through createPlayer. That helper initialises the SDK, makes sure
 * app auth has been refused, registers listeners that write into the shared events list, sets
 * undistort and decode options, gives a data source and attaches a SurfaceTexture. Results are
 * compared as strings in events, and the main looper is idled so posted callbacks run before the
 * assertions. The subtitle test reads rendered subtitle textures back from the log.
 */
package com.qihoo.videocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.qihoo.livecloud.authentication.QHVCAppAuth;
import com.qihoo.livecloud.play.VideoRecordConfig;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.videocloud.subtitle.ShadowQHVCSubtitleProducer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.AuthServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * QHVCPlayer on a texture, set up as the bridge's PlayerManager does; the app token is refused, so
 * playback stops at app auth (the subtitle test plays before the check, as a new process does).
 */
@RunWith(RobolectricTestRunner.class)
public class QHVCPlayerTest {

    /**
     * CopyOnWriteArrayList lets listeners add entries from other threads while the test thread
     * reads and compares the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final IQHVCPlayerAdvanced.QHVCSnapshotListener snapshots = new IQHVCPlayerAdvanced.QHVCSnapshotListener() {
        @Override
        public void onSuccess(Bitmap bitmap) {
            events.add("snapshot");
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            events.add("snapshot error " + errorCode);
        }
    };

    private QHVCPlayer createPlayer(String url) {
        return createPlayer(IQHVCPlayer.PLAYTYPE_VOD, url);
    }

    private QHVCPlayer createPlayer(int playType, String url) {
        Context context = RuntimeEnvironment.getApplication();
        QHVCSdk.getInstance().init(new QHVCSdkConfig.Builder(context).setAppId("app").setUserId("user").build());
        refuseAppAuth();
        QHVCPlayer player = new QHVCPlayer(context);
        // The prepared listener calls start at once and records its return code, so "prepared
        // 1011" shows that the start was refused.
        player.setOnPreparedListener(() -> events.add("prepared " + player.start()));
        player.setOnErrorListener((handle, what, extra) -> events.add("error " + what + " " + extra));
        player.useSwapSurface(true);
        player.enableUndistort(true);
        Map<Integer, Integer> undistort = new HashMap<>();
        undistort.put(0, 30);
        player.setUndistorType(0, undistort);
        Map<String, Object> options = new HashMap<>();
        options.put("com.qihoo.videocloud.QHVCPlayer.decodeMode", 10);
        options.put("com.qihoo.videocloud.QHVCPlayer.cloudControlMode", 1);
        // setDataSource must answer 0 even with auth already refused; the refusal shows only when
        // playback starts.
        assertEquals(0, player.setDataSource(playType, url, "channel", options));
        player.setSurface("new", new SurfaceTexture(1));
        return player;
    }

    /** App auth is one per process: the next test class starts as a new process does, not with this refusal. */
    @AfterClass
    public static void freshAuthState() throws Exception {
        // Runs after every test of the class; the subtitle test also calls it partway through.
        ReflectionHelpers.setStaticField(Class.forName(QHVCAppAuth.class.getName() + "$QHVCAppAuthHolder"),
                "instance", new QHVCAppAuth());
    }

    /** The app token is sent to the auth server, which refuses it, as it always does. */
    private static void refuseAppAuth() {
        // If the status is already AUTH_FAILED, the server round trip is skipped, so later players
        // in the same run reuse the refusal.
        if (QHVCAppAuth.getInstance().getAuthStatus() == QHVCAppAuth.StatusCode.AUTH_FAILED) {
            return;
        }
        try (AuthServer server = new AuthServer()) {
            // A null callback is passed; completion is detected by polling the status until it
            // reads AUTH_FAILED.
            QHVCSdk.getInstance().validityCheck("app", "token", 1700000000L, 42, null);
            await(() -> QHVCAppAuth.getInstance().getAuthStatus() == QHVCAppAuth.StatusCode.AUTH_FAILED);
        } catch (Exception e) {
            // Checked exceptions from the server or the wait are turned into an AssertionError, so
            // the helper needs no throws clause.
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A local video file of 32x24 (test resource). */
    private static String clip() {
        return QHVCPlayerTest.class.getResource("/clip.mp4").getPath();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 500 rounds of a looper idle and a 10 ms sleep, about 5 seconds, after which
        // the condition must hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void startIsRefusedBehindAppAuth() throws Exception {
        QHVCPlayer player = createPlayer(clip());
        assertEquals(0, player.prepareAsync());
        idle();
        // Order matters: the error listener fires with 1011 and the auth status as its extra
        // before the prepared listener records start's return code.
        assertEquals(Arrays.asList("error 1011 " + QHVCAppAuth.StatusCode.AUTH_FAILED, "prepared 1011"), events);
        assertFalse(player.isPlaying());
    }

    @Test
    public void controlsSnapshotAndRecordAnswerNotReadyBehindAppAuth() throws Exception {
        QHVCPlayer player = createPlayer(clip());
        player.prepareAsync();
        idle();
        // With start refused, each control call answers 1007, yet setMute still records the flag,
        // so isMute reads true.
        assertEquals(1007, player.pause());
        assertEquals(1007, player.seekTo(5000));
        assertEquals(1007, player.setVolume(0.5f));
        assertEquals(1007, player.setMute(true));
        assertTrue(player.isMute());
        assertEquals(1007, player.setPlayBackRate(2.0f));
        // Position and duration read 0, and the media information has no video width.
        assertEquals(0, player.getCurrentPosition());
        assertEquals(0, player.getDuration());
        assertFalse(player.getMediaInformation().containsKey("video_width"));
        // snapshot returns false and also reports error 1007 to the listener.
        assertFalse(player.snapshot(snapshots));
        assertTrue(events.contains("snapshot error 1007"));
        String record = File.createTempFile("record", ".mp4").getPath();
        // The recorder calls answer -1 rather than 1007.
        assertEquals(-1, player.startRecorder(record, "mp4", new VideoRecordConfig(), null));
        assertEquals(-1, player.stopRecorder());
    }

    @Test
    public void unresolvableLiveStreamReachesTheErrorListener() throws Exception {
        QHVCPlayer player = createPlayer(IQHVCPlayer.PLAYTYPE_LIVE, "no-such-stream");
        assertEquals(0, player.prepareAsync());
        // The unresolvable live URL must raise error 1001 with extra 10002, and prepared must
        // never fire.
        await(() -> events.contains("error 1001 10002"));
        assertFalse(events.toString().contains("prepared"));
    }

    private static String srt(String cues) throws Exception {
        File file = File.createTempFile("subtitles", ".srt");
        Files.write(file.toPath(), cues.getBytes());
        return file.getPath();
    }

    /** The subtitle texture that the renderer, drawing nothing, logs for the paused frame at that time. */
    private int textureAt(QHVCPlayer player, int millis) {
        // Each reading seeks the paused player, takes a snapshot, then parses the number after the
        // last space of the newest log line for that tag. The tests expect 0 between cues and a
        // positive number inside one.
        assertEquals(0, player.seekTo(millis));
        assertTrue(player.snapshot(snapshots));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SurfaceTextureEGLSurface");
        String last = logs.get(logs.size() - 1).msg;
        return Integer.parseInt(last.substring(last.lastIndexOf(' ') + 1));
    }

    @Test
    public void subtitlesReachTheRendererAtTheirCueTimes() throws Exception {
        // The first file has cues from 1.0 to 2.5 s and from 4.0 to 5.0 s, and the second has one
        // from 2.8 to 3.2 s. So 3000 ms falls in a gap of the first file and inside the cue of the
        // second.
        String first = srt("1\n00:00:01,000 --> 00:00:02,500\nOne\n\n2\n00:00:04,000 --> 00:00:05,000\nTwo\n");
        String second = srt("1\n00:00:02,800 --> 00:00:03,200\nThree\n");
        QHVCPlayer player = createPlayer(QHVCPlayerTest.class.getResource("/clip-6s.mp4").getPath());
        // Before its app token is checked, as in a new process, the player plays.
        freshAuthState();
        assertEquals(0, player.setFontConfig("/fonts.conf"));
        // Index 0 picks the first file, so the producer shadow then lists only that file as live.
        assertEquals(0, player.setSubtitles(new String[]{first, second}, 0));
        await(() -> ShadowQHVCSubtitleProducer.live().equals(Arrays.asList(first)));
        assertEquals(0, player.prepareAsync());
        await(player::isPlaying);
        assertEquals(0, player.pause());
        // 1500 and 4500 ms lie inside cues of the first file, and 3000 ms lies between them.
        assertTrue(textureAt(player, 1500) > 0);
        assertEquals(0, textureAt(player, 3000));
        assertTrue(textureAt(player, 4500) > 0);
        // After the switch to index 1, the texture at 3000 ms appears once the new producer runs,
        // and 4500 ms, outside the second file's only cue, reads 0.
        assertEquals(0, player.switchSubtitles(1));
        await(() -> textureAt(player, 3000) > 0);
        assertEquals(0, textureAt(player, 4500));
        // Index 2 is past the two files given and answers -1.
        assertEquals(-1, player.switchSubtitles(2));
        player.stop();
        player.release();
        // After stop and release, no subtitle producer may remain live.
        await(() -> ShadowQHVCSubtitleProducer.live().isEmpty());
    }
}
