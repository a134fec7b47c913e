/*
 * Stand-in for Flutter's BinaryMessenger: keeps the handler of each channel, and takes the Dart
 * side's calls and listens in their place.
 */
package io.flutter.plugin.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {
    public final Map<String, Object> handlers = new ConcurrentHashMap<>();

    /** A call from Dart on a method channel; without a handler it is not implemented. */
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        Object handler = handlers.get(channel);
        if (handler instanceof MethodChannel.MethodCallHandler) {
            ((MethodChannel.MethodCallHandler) handler).onMethodCall(call, result);
        } else {
            result.notImplemented();
        }
    }

    /** Dart starts listening on an event channel. */
    public void listen(String channel, EventChannel.EventSink sink) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onListen(null, sink);
    }
}
