/*
 * Stand-in for the native player library's static JNI entry (libjplayer): setSurface hands a
 * surface to the open player of that id, as PlayerControl.setSurface does.
 */
package com.qihoo.livecloud.play.jni;

import android.view.Surface;

import com.qihoo.livecloud.play.PlayerControl;

public class JPlayer {

    public static void setSurface(String from, long playerId, Surface surface) {
        PlayerControl control = PlayerControl.player(playerId);
        if (control != null) {
            control.setSurface(from, playerId, surface);
        }
    }
}
