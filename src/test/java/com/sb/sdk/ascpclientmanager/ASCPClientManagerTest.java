package com.sb.sdk.ascpclientmanager;

import com.sb.host.AndroidHost;
import com.sb.sdk.ascpclientmanager.packet.Header;
import com.sb.sdk.ascpclientmanager.packet.RequestPacket;
import com.sb.stubs.ascp.AscpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An ASCP request as a caller sends it (PacketManager builds it, ASCPClientManager sends it over
 * UDP) to the loopback ASCP server: answered, and sent again while the server stays silent.
 */
@RunWith(RobolectricTestRunner.class)
public class ASCPClientManagerTest {

    private final AscpServer server = new AscpServer(0);
    private final List<String> states = new ArrayList<>();
    private final String[] data = new String[1];
    private AndroidHost host;
    private ASCPClientManager client;

    @Before
    public void startServer() throws Exception {
        server.start();
        host = new AndroidHost();
    }

    @After
    public void stop() {
        client.cancel();
        server.stop();
    }

    private void send(int maxRetry) {
        RequestPacket packet = new PacketManager(host.app, ASCPMessageType.Login, "http://127.0.0.1/api/login",
                MethodType.POST, Arrays.asList(Header.getHeader("Accept", "application/json")),
                Arrays.asList("email=1001@localhost", "password=secret")).getRequestPacket();
        client = new ASCPClientManager("office", "127.0.0.1", server.getPort(), packet, (state, response, address) -> {
            states.add(state + " " + address);
            if (response != null) {
                data[0] = response;
            }
        }, maxRetry);
        client.sendRequest();
    }

    @Test
    public void loginRequestIsAcknowledgedAndAnswered() {
        send(1);
        host.await("the answer", 5000, () -> data[0] != null);
        // the answer on loopback may come before the sender reports its own state: order not asserted
        assertTrue(states.toString(), states.containsAll(Arrays.asList("InProgress office", "GotAck office", "Success office")));
        assertTrue(data[0], data[0].contains("\"message_type\":\"login\""));
        assertTrue(data[0], data[0].contains("email=1001@localhost"));
    }

    @Test
    public void requestIsSentAgainAfterThreeSecondsOfSilence() {
        server.setSilent(1);
        send(2);
        host.await("the answer to the retry", 10000, () -> data[0] != null);
        assertEquals(2, server.getRequests().size());
        // Each send carries its retry index, and the answered retry had a check_sum that fits it.
        assertTrue(server.getRequests().get(0), server.getRequests().get(0).contains("\"message_sqn\":\"0\""));
        assertTrue(server.getRequests().get(1), server.getRequests().get(1).contains("\"message_sqn\":\"1\""));
        assertTrue(states.toString(), states.containsAll(Arrays.asList("InProgress office", "Retrying office", "GotAck office", "Success office")));
    }
}
