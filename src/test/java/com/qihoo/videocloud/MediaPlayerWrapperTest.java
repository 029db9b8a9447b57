/*
 * Plays a temp file through MediaPlayerWrapper on Robolectric's shadow media player, where the
 * file is registered as a 60-second clip. It checks the wrapper's return codes through the data
 * source, prepare, start, timed playback, seek, pause and release. Listener calls are counted in a
 * two-slot array: prepared in slot 0 and seek complete in slot 1.
 */
package com.qihoo.videocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerWrapperTest {

    @Test
    public void playsLocalFileThroughMediaPlayer() throws Exception {
        String path = File.createTempFile("clip", ".mp4").getPath();
        // MediaInfo gives a duration of 60000 ms and no preparation delay, so prepare completes on
        // the next looper idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayerWrapper player = new MediaPlayerWrapper();
        int[] events = new int[2];
        player.setOnPreparedListener(() -> events[0]++);
        player.setOnSeekCompleteListener(handle -> events[1]++);

        // The live play type answers 1006; the VOD type is accepted with 0.
        assertEquals(1006, player.setDataSource(IQHVCPlayer.PLAYTYPE_LIVE, path, null));
        assertEquals(0, player.setDataSource(IQHVCPlayer.PLAYTYPE_VOD, path, null));
        // Start answers 1007 before prepare, and again after release.
        assertEquals(1007, player.start());
        assertEquals(0, player.prepareAsync());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events[0]);
        assertEquals(0, player.start());
        // Idling the looper for 2000 ms moves the shadow's playback position to 2000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(player.isPlaying());
        assertEquals(60000, player.getDuration());
        assertEquals(2000, player.getCurrentPosition());
        assertEquals(0, player.seekTo(30000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events[1]);
        assertEquals(30000, player.getCurrentPosition());
        assertEquals(0, player.pause());
        assertTrue(player.isPaused());
        player.release();
        assertEquals(1007, player.start());
    }
}
