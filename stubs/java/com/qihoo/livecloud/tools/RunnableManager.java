/*
 * Stand-in for libtranscore's RunnableManager (com.qihoo.livecloud.tools), which runs the work that
 * waited for the native library once it is loaded. Plain: no code here queues any work, so runAll
 * has nothing to run.
 */
package com.qihoo.livecloud.tools;

public class RunnableManager {
    private static final RunnableManager sInstance = new RunnableManager();

    public static RunnableManager getInstance() {
        return sInstance;
    }

    public void runAll() {
    }
}
