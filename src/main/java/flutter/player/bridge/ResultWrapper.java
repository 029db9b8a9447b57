/*
 * Guards a Flutter method-call result so that only the first of success, error or notImplemented
 * reaches the wrapped result; every later call, from any thread, is dropped silently.
 */
package flutter.player.bridge;

import java.util.concurrent.atomic.AtomicBoolean;

import io.flutter.plugin.common.MethodChannel;

/**
 * Result 包装类，确保 Result 只被回调一次
 */
public final class ResultWrapper implements MethodChannel.Result {
    private final MethodChannel.Result delegate;
    private final AtomicBoolean called;

    public ResultWrapper(MethodChannel.Result methodResult) {
        delegate = methodResult;
        called = new AtomicBoolean(false);
    }

    @Override
    public void notImplemented() {
        // compareAndSet flips the flag atomically, so of two racing replies only one passes; the
        // loser is ignored instead of reaching a result that has already been answered.
        if (called.compareAndSet(false, true)) {
            delegate.notImplemented();
        }
    }

    @Override
    public void success(Object result) {
        if (called.compareAndSet(false, true)) {
            delegate.success(result);
        }
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        if (called.compareAndSet(false, true)) {
            delegate.error(errorCode, errorMessage, errorDetails);
        }
    }
}
