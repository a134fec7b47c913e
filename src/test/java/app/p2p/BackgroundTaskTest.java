/*
 * Checks the retry rule of BackgroundTask against a local HTTP server that answers from a scripted
 * list of status codes. mandar builds a form POST, runs a task with two 10 ms waits on the test
 * thread, and returns what the callback received. The test also checks which scripted answers were
 * left unused, which shows how many requests were made.
 */
package app.p2p;

import kotlin.jvm.functions.Function1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Los reportes se reintentan tras cada espera mientras el panel falla; un 4xx no se reintenta. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {
    static String mandar(List<Integer> respuestas) throws Exception {
        HttpServer panel = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        panel.createContext("/", intercambio -> {
            // Each request consumes the next scripted code.
            int codigo = respuestas.remove(0);
            byte[] cuerpo = ("{\"code\":\"" + codigo + "\"}").getBytes(StandardCharsets.UTF_8);
            intercambio.sendResponseHeaders(codigo, cuerpo.length);
            try (OutputStream out = intercambio.getResponseBody()) {
                out.write(cuerpo);
            }
        });
        panel.start();
        try {
            Request pedido = new Request.Builder().url("http://127.0.0.1:" + panel.getAddress().getPort() + "/api/app/fallo")
                    .post(new FormBody.Builder().add("data", "{}").build()).build();
            String[] codigo = {"sin llamar"};
            Function1 callback = new Function1() {
                public Object invoke(Object valor) {
                    codigo[0] = (String) valor;
                    return null;
                }
            };
            // run() is called directly, so the callback has fired by the time it returns. The
            // first test's three answers use both delays.
            new BackgroundTask(new long[]{10, 10}, callback, pedido, "prueba", 0).run();
            return codigo[0];
        } finally {
            panel.stop(0);
        }
    }

    @Test
    public void reintentaLos5xxYNoLos4xx() throws Exception {
        // The 429 is retried like the 503, so the no-retry rule covers the 404 but not this code.
        List<Integer> respuestas = new CopyOnWriteArrayList<>(List.of(503, 429, 200));
        assertEquals("200", mandar(respuestas));
        assertEquals(List.of(), respuestas);
        respuestas = new CopyOnWriteArrayList<>(List.of(404, 200));
        // After a 404 the callback gets null and the trailing 200 stays unused, so no second
        // request was made.
        assertNull(mandar(respuestas));
        assertEquals(List.of(200), respuestas);
    }
}
