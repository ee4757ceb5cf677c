// Stands in for the ASCP server the SDK's ASCPClientManager sends its UDP requests to (the caller
// gives host and port). No ASCP server is served; this is a small one on 127.0.0.1, written for
// tests to drive and read.
package com.sb.stubs.ascp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <h2>AscpServer</h2>
 * <p>A small ASCP server on UDP, 127.0.0.1. A request is the JSON RequestPacket writes:
 * {@code {"message_info":{"message_id","message_type","message_sqn"},"timestamp","device_uuid",
 * "check_sum","message":{"url","method","headers","params"}}}, where check_sum is the length of
 * the JSON without the check_sum field. Every datagram is kept (see {@link #getRequests()}). A
 * request that is not such JSON, or whose check_sum does not fit, is dropped. Otherwise the server
 * sends to the sender's address first an acknowledgement,
 * {@code {"message_info":<the request's>,"message":{"type":"ack"}}}, and then the answer,
 * {@code {"message_info":<the request's>,"timestamp","device_uuid","check_sum",
 * "message":{"type":"response","data":<string>}}}. The data is the JSON of the request it handled:
 * {@code {"message_type","url","method","params"}}, or {@code {"error":...}} for a method other
 * than post or get. {@link #setSilent(int)} makes it keep the next requests unanswered, as a
 * server that lost them would.</p>
 */
public class AscpServer {
    private static final String TAG = "AscpServer";

    private static final Pattern CHECK_SUM = Pattern.compile("\"check_sum\":\"(\\d+)\",?");

    private final int port;
    private DatagramSocket socket;
    private Thread thread;
    private volatile boolean done;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<String> requests = new ArrayList<String>();
    private int answered;
    private int silent;

    /** @param port the UDP port on 127.0.0.1; 0 takes any free one (see {@link #getPort()}) */
    public AscpServer(int port) {
        this.port = port;
    }

    /** The next count requests get no acknowledgement and no answer. */
    public synchronized void setSilent(int count) {
        silent = count;
    }

    public void start() throws SocketException {
        done = false;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, TAG);
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        done = true;
        if (socket != null) {
            socket.close();
        }
        if (thread != null) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public int getPort() {
        return socket != null ? socket.getLocalPort() : port;
    }

    /** Every datagram received, as text, oldest first (answered, ignored or dropped). */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    /** How many requests were answered. */
    public synchronized int getAnswered() {
        return answered;
    }

    /** Waits until at least count datagrams have arrived; false if the time ran out first. */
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

    private void loop() {
        byte[] buf = new byte[65535];
        while (!done) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                if (!done) {
                    System.err.println(TAG + ": " + e);
                }
                return;
            }
            String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
            try {
                handle(text, packet.getSocketAddress());
            } catch (RuntimeException e) {
                System.err.println(TAG + ": bad request: " + e);
            }
        }
    }

    private void handle(String text, SocketAddress from) throws RuntimeException {
        synchronized (this) {
            requests.add(text);
            notifyAll();
        }
        JsonObject request = JsonParser.parseString(text).getAsJsonObject();
        JsonObject info = request.getAsJsonObject("message_info");
        JsonObject message = request.getAsJsonObject("message");
        if (info == null || message == null) {
            System.err.println(TAG + ": no message_info or message, dropped");
            return;
        }
        Matcher m = CHECK_SUM.matcher(text);
        if (m.find() && text.length() - m.group().length() != Integer.parseInt(m.group(1))) {
            System.err.println(TAG + ": check_sum " + m.group(1) + " does not fit, dropped");
            return;
        }
        synchronized (this) {
            if (silent > 0) {
                silent--;
                System.out.println(TAG + ": silent to " + info);
                return;
            }
        }

        JsonObject ack = new JsonObject();
        ack.add("message_info", info);
        JsonObject ackMessage = new JsonObject();
        ackMessage.addProperty("type", "ack");
        ack.add("message", ackMessage);
        send(gson.toJson(ack), from);

        JsonObject data = new JsonObject();
        String method = string(message, "method");
        if ("post".equalsIgnoreCase(method) || "get".equalsIgnoreCase(method)) {
            data.add("message_type", info.get("message_type"));
            data.add("url", message.get("url"));
            data.addProperty("method", method);
            data.add("params", message.get("params"));
        } else {
            data.addProperty("error", "unknown method " + method);
        }
        JsonObject responseMessage = new JsonObject();
        responseMessage.addProperty("type", "response");
        responseMessage.addProperty("data", gson.toJson(data));
        String timestamp = String.valueOf(System.currentTimeMillis());
        JsonObject response = new JsonObject();
        response.add("message_info", info);
        response.addProperty("timestamp", timestamp);
        response.add("device_uuid", request.get("device_uuid"));
        response.add("message", responseMessage);
        // check_sum: the length of the JSON without it, as the client computes it.
        String checkSum = String.valueOf(gson.toJson(response).length());
        response.remove("message");
        response.addProperty("check_sum", checkSum);
        response.add("message", responseMessage);
        send(gson.toJson(response), from);
        synchronized (this) {
            answered++;
        }
        System.out.println(TAG + ": answered " + info);
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private void send(String json, SocketAddress to) {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(bytes, bytes.length, to));
        } catch (IOException e) {
            System.err.println(TAG + ": send: " + e);
        }
    }

    /** Runs the server alone: {@code AscpServer port}. */
    public static void main(String[] args) throws Exception {
        AscpServer server = new AscpServer(Integer.parseInt(args[0]));
        server.start();
        System.out.println(TAG + " on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
