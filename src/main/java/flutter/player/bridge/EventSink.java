package flutter.player.bridge;

import java.util.ArrayList;

import io.flutter.plugin.common.EventChannel;

/**
 * 事件对象
 */
public final class EventSink implements EventChannel.EventSink {

    /**
     * This is null until setDelegate is called. Events arriving before then wait in pending, in
     * order.
     */
    private EventChannel.EventSink delegate;

    private ArrayList<Object> pending = new ArrayList<Object>();

    /**
     * Once true, enqueue drops everything. It is never reset, so the sink cannot be reopened.
     */
    private boolean closed = false;

    /**
     * Queues the event and forwards all queued events to the delegate, if one is set.
     * After the end of the stream the event is not queued.
     */
    @Override
    public void success(Object event) {
        enqueue(event);
        flushPending();
    }

    private static class PendingError {

        String method;

        String details;

        Object value;

        PendingError(String method, String details, Object value) {
            this.method = method;
            this.details = details;
            this.value = value;
        }
    }

    /**
     * Queues the error event and forwards all queued events to the delegate, if one is set.
     * After the end of the stream the error is not queued.
     */
    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        enqueue(new PendingError(errorCode, errorMessage, errorDetails));
        flushPending();
    }

    /**
     * This marks end of stream inside the queue, keeping it ordered with data and errors.
     */
    private static class PendingSuccess {
    }

    /**
     * Queues the end-of-stream marker, forwards all queued events to the delegate, if one
     * is set, and ignores all later events.
     */
    @Override
    public void endOfStream() {
        enqueue(new PendingSuccess());
        flushPending();
        // closed is set after the flush, so the marker itself is still queued and delivered, and
        // only later events are dropped.
        closed = true;
    }

    private void flushPending() {
        // Without a delegate the queue keeps growing until one is set.
        if (delegate == null) return;

        for (Object event : pending) {
            if (event instanceof PendingSuccess) {
                delegate.endOfStream();
            } else if (event instanceof PendingError) {
                PendingError error = (PendingError) event;
                delegate.error(error.method, error.details, error.value);
            } else {
                delegate.success(event);
            }
        }
        pending.clear();
    }

    /**
     * Sets the receiving sink and forwards the queued events to it.
     */
    public void setDelegate(EventChannel.EventSink delegate) {
        // Passing null stops forwarding. Later events queue until another delegate is set.
        this.delegate = delegate;
        flushPending();
    }

    private void enqueue(Object event) {
        if (closed) return;

        pending.add(event);
    }

}
