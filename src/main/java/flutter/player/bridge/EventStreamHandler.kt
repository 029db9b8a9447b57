/*
 * Links a Dart stream subscription to the shared EventSink: listening makes the Flutter sink its
 * delegate, and cancelling sets that delegate back to null.
 */
package flutter.player.bridge

import io.flutter.plugin.common.EventChannel

class EventStreamHandler(private val eventSink: EventSink) : EventChannel.StreamHandler {
    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        eventSink.setDelegate(events)
    }

    override fun onCancel(arguments: Any?) {
        eventSink.setDelegate(null)
    }
}
