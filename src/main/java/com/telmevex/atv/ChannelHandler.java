/*
 * Routes method calls from both channels into MainActivity's static handlers: kind 0 goes to
 * handleRepCall for player commands, and any other kind goes to handleSystemCall.
 * configureFlutterEngine creates one instance for each channel.
 */
package com.telmevex.atv;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Reparte las llamadas de los canales: 0 para el reproductor, el resto para el sistema. */
public final class ChannelHandler implements MethodChannel.MethodCallHandler {
    public final int kind;
    public final MainActivity activity;

    public ChannelHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public final void onMethodCall(MethodCall call, MethodChannel.Result res) {
        // Any value other than 0 is treated as the system channel.
        switch (kind) {
            case 0:
                MainActivity.handleRepCall(activity, call, res);
                return;
            default:
                MainActivity.handleSystemCall(activity, call, res);
                return;
        }
    }
}
