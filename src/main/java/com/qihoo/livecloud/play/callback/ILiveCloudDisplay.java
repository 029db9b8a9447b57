package com.qihoo.livecloud.play.callback;

/**
 * A view that shows a player's video: it learns the player's handle and is told when drawing starts
 * and stops.
 */
public interface ILiveCloudDisplay {

    void setHandle(long handle);

    void startRender();

    void stopRender();
}
