/*
 * Gives process-wide access to one cached thread pool and one main-looper Handler, each created on
 * first request through a Kotlin lazy holder fed by the matching factory singleton.
 */
package flutter.player.bridge;

import android.os.Handler;

import java.util.concurrent.ExecutorService;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ThreadHub {

    /**
     * The default LazyKt.lazy is synchronized, so threads racing on first use still share one
     * instance.
     */
    private static final Lazy EXECUTOR = LazyKt.lazy(CachedExecutorFactory.INSTANCE);
    private static final Lazy MAIN_HANDLER = LazyKt.lazy(MainHandlerFactory.INSTANCE);

    /**
     * 主线程 Handler
     *
     * @return [Handler]
     */
    public static final Handler getMainHandler() {
        return provideMainHandler();
    }

    /**
     * 获取缓存线程池
     *
     * @return [ExecutorService]
     */
    public static final ExecutorService getExecutor() {
        return provideExecutor();
    }

    private static final Handler provideMainHandler() {
        return (Handler) MAIN_HANDLER.getValue();
    }

    private static final ExecutorService provideExecutor() {
        return (ExecutorService) EXECUTOR.getValue();
    }
}
