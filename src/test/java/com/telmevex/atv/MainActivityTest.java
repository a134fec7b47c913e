/*
 * Builds MainActivity under Robolectric and checks that handlers for the three telmevex channels,
 * eventos, rep and sistema, are registered on the engine's messenger. The check uses containsAll,
 * so further channels do not fail it.
 */
package com.telmevex.atv;

import static org.junit.Assert.assertTrue;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void registraLosTresCanales() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        assertTrue(messenger.handlers.keySet().containsAll(java.util.List.of("telmevex/eventos", "telmevex/rep", "telmevex/sistema")));
    }
}
