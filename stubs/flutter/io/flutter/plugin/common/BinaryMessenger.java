/*
 * Stand-in for the Flutter engine's BinaryMessenger. The engine here is no Dart VM: it keeps the
 * handler of each channel by name and hands Java objects to it, with no codec.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);
}
