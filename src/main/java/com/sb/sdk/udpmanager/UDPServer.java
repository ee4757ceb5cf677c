/*
 * Runs a UDP listener as an AsyncTask. doInBackground binds a broadcast-enabled socket to
 * bindAddress:bindPort and passes each datagram, decoded as UTF-8, with the sender's IP to the
 * listener on the background thread. A failed attempt is retried, for at most three attempts
 * within 30 seconds of start. The retries bind through an unbound socket with reuse-address set
 * first. stop() may be called from another thread; it sets the flags and closes the socket to
 * unblock receive.
 */
package com.sb.sdk.udpmanager;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Arrays;

public class UDPServer extends AsyncTask<Void, Void, Void> {
    private DatagramSocket socket = null;
    private String bindAddress;
    private int bindPort;
    /**
     * Checked only before each attempt, so once receiving, the inner loop runs until stopped
     * regardless of elapsed time. It also sets the 3000 ms pause between retries (TIMEOUT/10).
     */
    private long TIMEOUT = 30*1000;
    private int MAX_TRY_COUNT = 3;

    /**
     * Static, so it is shared by every UDPServer: stop() on one instance clears it for all, and
     * onPreExecute of any instance sets it.
     */
    private static boolean running = false;

    private volatile boolean stopped = false;

    private UDPReceiveListener udpReceiveListener;

    public UDPServer(String bindAddress, int bindPort, UDPReceiveListener udpReceiveListener) {
        this.udpReceiveListener = udpReceiveListener;
        this.bindAddress = bindAddress;
        this.bindPort = bindPort;
    }

    /**
     * Closing the socket makes a blocked receive throw. The catch then counts a failure and, below
     * the try limit, sleeps 3 seconds before the loop sees stopped and exits.
     */
    public void stop() {
        stopped = true;
        running = false;
        log("Stop UDP server");
        DatagramSocket finalSocket = socket;
        if (finalSocket != null && !finalSocket.isClosed()) {
            try {
                finalSocket.close();
                socket = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        log("UDP server stopped");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        log("Start UDP server");
        running = true;
    }

    @Override
    protected Void doInBackground(Void... params) {
        int tryCount = 0;
        long startTime = System.currentTimeMillis();

        boolean useBind = true;
        // Exit if running was set to false, max count reach or time expires
        while ((System.currentTimeMillis() - startTime) <= TIMEOUT && running && !stopped) {
            try {
                if (this.socket != null && !this.socket.isClosed()) {
                    try {
                        this.socket.close();
                        this.socket = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                log("UDP "+(tryCount > 0 ?"retry":"try")+" create connection " + bindAddress + ":" + bindPort);
                if (useBind) {
                    // An empty bindAddress gives a null InetAddress, which InetSocketAddress
                    // treats as the wildcard address.
                    this.socket = new DatagramSocket(new InetSocketAddress(TextUtils.isEmpty(bindAddress) ? null : InetAddress.getByName(bindAddress), bindPort));
                } else {
                    this.socket = new DatagramSocket(null);
                }
                this.socket.setBroadcast(true);
                // Reuse-address only takes effect if set before bind, hence the unbound creation
                // followed by an explicit bind.
                if (!useBind) {
                    this.socket.setReuseAddress(true);
                    this.socket.bind(new InetSocketAddress(TextUtils.isEmpty(bindAddress) ? null : InetAddress.getByName(bindAddress), bindPort));
                }
                long bindStart = System.currentTimeMillis();
                // Both paths above have already bound the socket, so this wait, in 200 ms steps up
                // to TIMEOUT, normally ends at once.
                while (!this.socket.isBound()) {
                    if (System.currentTimeMillis() - bindStart >= TIMEOUT) {
                        throw new Exception("Cann't bind to "+ bindAddress +":"+bindPort);
                    }
                    Thread.sleep(200);
                }
                log("UDP Server Started on " + bindAddress + ":" + bindPort);
                // Looping forever to receive data
                while (running && !stopped) {
                    byte[] udpPayload = new byte[2048];
                    DatagramPacket packet = new DatagramPacket(udpPayload, udpPayload.length);
                    socket.receive(packet);
                    byte[] resultPayload = Arrays.copyOf(packet.getData(), packet.getLength());
                    log("Received response from " + packet.getAddress().toString() + ":" + packet.getPort() + " length: " + packet.getLength());
                    String rawData = new String(resultPayload, Charset.forName("UTF-8"));
                    if (udpReceiveListener != null) {
                        udpReceiveListener.OnUDPReceived(rawData, packet.getAddress().getHostAddress());
                    }
                }
                log("UDP Server Stopped on " + bindAddress + ":" + bindPort);
            } catch (Throwable e) {
                log("UDP Server Failed "+ bindAddress +":"+bindPort+" "+e);
                e.printStackTrace();
                // Example: failures on attempts 1 and 2 each sleep 3 s and switch to the
                // reuse-address path; the third failure makes tryCount 3 and breaks.
                tryCount++;
                if (tryCount < MAX_TRY_COUNT) {

                    try {
                        Thread.sleep(TIMEOUT/10);
                    } catch (Exception e2) {
                        e.printStackTrace();
                    }
                    useBind = false;
                } else {
                    log("Maximum try reached!");
                    break;
                }
            }
        }
        // Closes whatever socket remains, however the loop ended.
        DatagramSocket finalSocket = this.socket;
        if (finalSocket != null && !finalSocket.isClosed()) {
            try {
                finalSocket.close();
                this.socket = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        log("UDP Server finish task");
        return null;
    }

    private void log(String message) {
        Log.d(UDPServer.class.getSimpleName(), message);
    }
}
