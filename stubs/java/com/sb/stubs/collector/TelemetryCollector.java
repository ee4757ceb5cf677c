// Stands in for the AeroProbe telemetry collector the SDK posts its events to (ApJobService:
// http://<ap api url>:5001/, SDK default .../store_data) and the settings screen probes
// (PreferenceActivity: POST http://<ap api url>:5001/check_iop). No collector is served; this is
// a small one on 127.0.0.1 that keeps what it receives for tests to read.
package com.sb.stubs.collector;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <h2>TelemetryCollector</h2>
 * <p>An HTTP collector on 127.0.0.1 (port 5001 unless another is given). Every POST, on any path,
 * is kept as a {@link Request} (path and body, in order of arrival) and answered 200. A POST to
 * {@code /check_iop} is answered {@code {"status":"Ok","tailno":<tail number>}}, the reply the
 * settings screen's check expects; other paths get {@code {"status":"Ok"}}. Other methods get 405
 * and are not kept. {@link #stop()} closes the port, so the app sees the collector down.</p>
 */
public class TelemetryCollector {
    private static final String TAG = "TelemetryCollector";

    public static final int DEFAULT_PORT = 5001;

    /** One POST received. */
    public static class Request {
        public final String path;
        public final String body;

        Request(String path, String body) {
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return path + " " + body;
        }
    }

    private final int port;
    private HttpServer server;
    private ExecutorService executor;
    private final List<Request> requests = new ArrayList<Request>();
    private String tailNo = "N12345";

    public TelemetryCollector() {
        this(DEFAULT_PORT);
    }

    /** @param port the port on 127.0.0.1; 0 takes any free one (see {@link #getPort()}) */
    public TelemetryCollector(int port) {
        this.port = port;
    }

    /** The tail number (aircraft registration) that check_iop answers with. */
    public synchronized void setTailNo(String tailNo) {
        this.tailNo = tailNo;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                receive(exchange);
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    /** A copy of the POSTs received so far, oldest first. */
    public synchronized List<Request> getRequests() {
        return new ArrayList<Request>(requests);
    }

    /** The bodies received on one path ("/", "/store_data", "/check_iop"), oldest first. */
    public synchronized List<String> getBodies(String path) {
        List<String> bodies = new ArrayList<String>();
        for (Request r : requests) {
            if (r.path.equals(path)) {
                bodies.add(r.body);
            }
        }
        return bodies;
    }

    /** Waits until at least count POSTs have arrived; false if the time ran out first. */
    public synchronized boolean awaitRequests(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (requests.size() < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    public synchronized void clear() {
        requests.clear();
    }

    private void receive(HttpExchange exchange) throws IOException {
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            reply(exchange, 405, "");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String body = readBody(exchange.getRequestBody());
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "Ok");
        synchronized (this) {
            requests.add(new Request(path, body));
            if (path.equals("/check_iop")) {
                answer.addProperty("tailno", tailNo);
            }
            notifyAll();
        }
        System.out.println(TAG + ": POST " + path + " " + body.length() + " bytes");
        reply(exchange, 200, answer.toString());
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Runs the collector alone: {@code TelemetryCollector [port]}. */
    public static void main(String[] args) throws Exception {
        TelemetryCollector collector = new TelemetryCollector(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        collector.start();
        System.out.println(TAG + " on 127.0.0.1:" + collector.getPort());
        Thread.currentThread().join();
    }
}
