/*
 * Checks HTTPClientManager.post end to end against a JDK HttpServer on loopback with a port the
 * system picks. The server handler records the raw request body and Authorization header into a
 * shared array, and the listener records text, code and address into another. host.await polls
 * those arrays until the listener has fired. The same server and listener serve two calls in
 * sequence, so each result must be reset before the next call is awaited.
 */
package com.sb.sdk.httpclientmanager;

import com.sb.host.AndroidHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/**
 * HTTPClientManager.post as a caller uses it, answered by a loopback HTTP server: the form body
 * arrives and the answer reaches the listener with its code; with basic credentials the header is
 * sent, and a body of "false" counts as 503.
 */
@RunWith(RobolectricTestRunner.class)
public class HTTPClientManagerTest {

    @Test
    public void formPostIsAnswered() throws Exception {
        AndroidHost host = new AndroidHost();
        final String[] received = new String[2];
        // Port 0 lets the system pick a free port, read back below through getAddress, and a
        // backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[1024];
                // InputStream.read gives -1 at the end of the body, which stops the loop; with a
                // non-empty buffer it never returns 0.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            received[0] = body.toString("UTF-8");
            received[1] = exchange.getRequestHeaders().getFirst("Authorization");
            // Only the second call's body holds did_number, so only it is answered with the text
            // false, letting the test see how the client maps that text to a code while the HTTP
            // status stays 200.
            byte[] answer = (received[0].contains("did_number") ? "false" : "{\"ok\":true}").getBytes(StandardCharsets.UTF_8);
            // A length above zero makes this a fixed-length reply, for example 5 bytes for false,
            // which must match exactly what is written below.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
            // One-element slots let the lambda, which may run on another thread, hand results back
            // to the test thread.
            final Object[] response = new Object[3];
            HTTPResponseListener listener = (text, code, address, type) -> {
                response[0] = text;
                response[1] = code;
                response[2] = address;
            };
            HashMap<String, String> params = new HashMap<>();
            params.put("email", "1001@localhost");
            new HTTPClientManager(null).post("office", url, params, listener, null);
            host.await("the answer", 5000, () -> response[0] != null);
            // Form encoding turns the at sign into %40.
            assertEquals("email=1001%40localhost", received[0]);
            assertEquals("{\"ok\":true}", response[0]);
            assertEquals(200, response[1]);
            assertEquals("office", response[2]);

            // Without clearing it, the await below would succeed at once on the first answer.
            response[0] = null;
            params.clear();
            params.put("did_number", "1002");
            HTTPApiCredentials credentials = new HTTPApiCredentials();
            credentials.setHttpAuthenticationType(HTTPAuthenticationType.BASIC);
            credentials.setBasicAuthUserName("1001");
            credentials.setBasicAuthPassword("secret");
            new HTTPClientManager(credentials).post("office", url, params, listener, null);
            host.await("the second answer", 5000, () -> response[0] != null);
            // The Basic scheme sends the word Basic, then the Base64 form of the user name, a
            // colon and the password set above.
            assertEquals("Basic MTAwMTpzZWNyZXQ=", received[1]);
            assertEquals("false", response[0]);
            assertEquals(503, response[1]);
        } finally {
            // A delay of 0 closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
