// Stands in for another device on the LAN running the app's auto-discovery
// (com.sb.sdk.autodiscovery.ExtensionDiscoveryManager, UDP port 3496). No such device is here; this
// is a small peer on a loopback address, written for tests to drive and read.
package com.sb.stubs.discovery;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * <h2>DiscoveryPeer</h2>
 * <p>A LAN auto-discovery peer speaking the app's JSON over UDP. It binds its own loopback address
 * (127.0.0.2:3496 unless others are given; the address is reused, so the app's manager, which
 * binds the wildcard address on port 3496, can bind too) and sends to a target address that stands
 * for the LAN broadcast (127.0.0.1:3496 unless another is given). Its own extensions
 * ({@link #addExtension}) are announced with
 * {@code {"profiles":[{"ext","type","name"}],"option":"KEEPALIVE"}} 20 ms after start, then every
 * 30 s, on every add, and on {@link #sendKeepAlive()}. A {@code REQUEST_ENTRY} for a type is
 * answered with an {@code ENTRY_RESPONSE} holding its extensions of that type, if it has any.
 * The extensions heard in KEEPALIVE and ENTRY_RESPONSE packets are recorded
 * ({@link #getHeard()}), one entry per extension and type, with the time last heard.
 * {@link #sendRequestEntry(String)} asks the others for their extensions of a type.
 * {@link #stop()} ends it: nothing more is sent, so the others let its extensions expire.</p>
 * <p>The wildcard bind of the app's manager (without address reuse) and this peer's bind on the
 * same port exclude each other when the manager binds first: start the peer first. The manager's
 * first bind then fails and its retry, 3 s later and with address reuse, succeeds.</p>
 */
public class DiscoveryPeer {
    private static final String TAG = "DiscoveryPeer";

    public static final int PORT = 3496;
    private static final long KEEPALIVE_MS = 30 * 1000;

    /** An extension, own or heard. */
    public static class Extension {
        public final String ext;
        public final String type;
        public final String name;
        /** The address it was heard from; null for an own one. */
        public final String address;
        /** When it was last heard, in ms since the epoch; 0 for an own one. */
        public final long heardAt;

        Extension(String ext, String type, String name, String address, long heardAt) {
            this.ext = ext;
            this.type = type;
            this.name = name;
            this.address = address;
            this.heardAt = heardAt;
        }

        boolean same(String ext, String type) {
            return this.ext.equals(ext) && this.type.equals(type);
        }

        @Override
        public String toString() {
            return ext + "/" + type + " '" + name + "'" + (address != null ? " from " + address : "");
        }
    }

    private final InetSocketAddress bind;
    private final InetSocketAddress target;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final List<Extension> own = new ArrayList<Extension>();
    private final List<Extension> heard = new ArrayList<Extension>();
    private DatagramSocket socket;
    private Thread thread;
    private ScheduledExecutorService timer;
    private volatile boolean running;

    /** Binds 127.0.0.2:3496 and sends to 127.0.0.1:3496. */
    public DiscoveryPeer() {
        this("127.0.0.2", PORT, "127.0.0.1", PORT);
    }

    public DiscoveryPeer(String bindAddress, int bindPort, String targetAddress, int targetPort) {
        this.bind = new InetSocketAddress(bindAddress, bindPort);
        this.target = new InetSocketAddress(targetAddress, targetPort);
    }

    /** Adds an own extension (a numeric ext; type is the cabin router name) and announces it. */
    public void addExtension(String ext, String type, String name) {
        synchronized (this) {
            for (Extension e : own) {
                if (e.same(ext, type)) {
                    own.remove(e);
                    break;
                }
            }
            own.add(new Extension(ext, type, name, null, 0));
        }
        if (running) {
            sendKeepAlive();
        }
    }

    /** Removes an own extension; it is no longer announced. */
    public synchronized void removeExtension(String ext, String type) {
        for (Extension e : own) {
            if (e.same(ext, type)) {
                own.remove(e);
                break;
            }
        }
    }

    public void start() throws SocketException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(bind);
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, TAG);
        thread.setDaemon(true);
        thread.start();
        timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, TAG + " keepalive");
                t.setDaemon(true);
                return t;
            }
        });
        timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                sendKeepAlive();
            }
        }, 20, KEEPALIVE_MS, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        running = false;
        if (timer != null) {
            timer.shutdownNow();
        }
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

    /** A copy of the extensions heard from others, in order of first hearing. */
    public synchronized List<Extension> getHeard() {
        return new ArrayList<Extension>(heard);
    }

    /** The extension heard with this ext and type, or null. */
    public synchronized Extension getHeard(String ext, String type) {
        for (Extension e : heard) {
            if (e.same(ext, type)) {
                return e;
            }
        }
        return null;
    }

    /** Waits until an extension with this ext (any type) is heard; false if the time ran out first. */
    public synchronized boolean awaitHeard(String ext, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Extension e : heard) {
                if (e.ext.equals(ext)) {
                    return true;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
    }

    /** Announces the own extensions now (nothing is sent while there are none). */
    public void sendKeepAlive() {
        JsonObject packet = profiles(null);
        if (packet.getAsJsonArray("profiles").size() > 0) {
            packet.addProperty("option", "KEEPALIVE");
            send(packet);
        }
    }

    /** Asks the others for their extensions of this type; they answer with ENTRY_RESPONSE. */
    public void sendRequestEntry(String type) {
        JsonObject packet = new JsonObject();
        packet.addProperty("option", "REQUEST_ENTRY");
        packet.addProperty("type", type);
        send(packet);
    }

    /** {"profiles":[...]} with the own extensions, all or those of one type. */
    private synchronized JsonObject profiles(String type) {
        JsonArray profiles = new JsonArray();
        for (Extension e : own) {
            if (type == null || type.equalsIgnoreCase(e.type)) {
                JsonObject p = new JsonObject();
                p.addProperty("ext", e.ext);
                p.addProperty("type", e.type);
                p.addProperty("name", e.name == null ? "" : e.name);
                profiles.add(p);
            }
        }
        JsonObject packet = new JsonObject();
        packet.add("profiles", profiles);
        return packet;
    }

    private void loop() {
        byte[] buf = new byte[2048];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                if (running) {
                    System.err.println(TAG + ": " + e);
                }
                return;
            }
            String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
            try {
                handle(text, packet.getAddress().getHostAddress());
            } catch (RuntimeException e) {
                System.err.println(TAG + ": bad packet: " + e);
            }
        }
    }

    private void handle(String text, String from) {
        JsonObject packet = JsonParser.parseString(text).getAsJsonObject();
        JsonElement option = packet.get("option");
        if (option == null) {
            return;
        }
        System.out.println(TAG + ": " + option.getAsString() + " from " + from);
        switch (option.getAsString()) {
            case "REQUEST_ENTRY": {
                JsonObject answer = profiles(packet.get("type").getAsString());
                if (answer.getAsJsonArray("profiles").size() > 0) {
                    answer.addProperty("option", "ENTRY_RESPONSE");
                    send(answer);
                }
                break;
            }
            case "KEEPALIVE":
            case "ENTRY_RESPONSE": {
                long now = System.currentTimeMillis();
                synchronized (this) {
                    for (JsonElement element : packet.getAsJsonArray("profiles")) {
                        JsonObject p = element.getAsJsonObject();
                        Extension e = new Extension(p.get("ext").getAsString(), p.get("type").getAsString(),
                                p.has("name") ? p.get("name").getAsString() : "", from, now);
                        boolean found = false;
                        for (int i = 0; i < heard.size(); i++) {
                            if (heard.get(i).same(e.ext, e.type)) {
                                heard.set(i, e);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            heard.add(e);
                        }
                    }
                    notifyAll();
                }
                break;
            }
            default:
                break;
        }
    }

    private void send(JsonObject packet) {
        byte[] bytes = gson.toJson(packet).getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(bytes, bytes.length, target));
        } catch (IOException e) {
            System.err.println(TAG + ": send: " + e);
        }
    }

    /** Runs the peer alone: {@code DiscoveryPeer bindAddress targetAddress ext:type:name ...}. */
    public static void main(String[] args) throws Exception {
        DiscoveryPeer peer = new DiscoveryPeer(args[0], PORT, args[1], PORT);
        for (int i = 2; i < args.length; i++) {
            String[] f = args[i].split(":", 3);
            peer.addExtension(f[0], f[1], f.length > 2 ? f[2] : "");
        }
        peer.start();
        System.out.println(TAG + " on " + args[0] + ":" + PORT);
        Thread.currentThread().join();
    }
}
