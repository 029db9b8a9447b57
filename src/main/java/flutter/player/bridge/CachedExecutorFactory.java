/*
 * Supplies a new cached thread pool each time it is invoked; ThreadHub hands the shared INSTANCE
 * to a lazy holder, so the pool is created once.
 */
package flutter.player.bridge;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CachedExecutorFactory extends Lambda<ExecutorService> implements Function0<ExecutorService> {

    public static final CachedExecutorFactory INSTANCE = new CachedExecutorFactory();

    CachedExecutorFactory() {
        super(0);
    }

    @Override
    public final ExecutorService invoke() {
        return Executors.newCachedThreadPool();
    }
}
