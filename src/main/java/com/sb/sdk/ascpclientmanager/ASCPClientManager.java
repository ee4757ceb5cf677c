package com.sb.sdk.ascpclientmanager;

import android.os.AsyncTask;

import com.sb.sdk.ascpclientmanager.packet.RequestPacket;
import com.sb.sdk.ascpclientmanager.packet.ResponsePacket;
import com.sb.sdk.udpmanager.UDPClient;
import com.sb.sdk.udpmanager.UDPReceiveListener;

import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Handles bidirectional communication with ASCP Server. Supports following messages.
 * <ul>
 * <li><b>Login</b></li>
 * <li><b>Change Password</b></li>
 * <li><b>Forget Password</b></li>
 * <li><b>Change Route</b></li>
 * <li><b>Reachability</b></li>
 * </ul>
 */
public class ASCPClientManager {

    private static final String TAG = ASCPClientManager.class.getSimpleName();
    /**
     * Base wait in milliseconds; the wait after send n (counting from 0) is (n + 1) times this.
     */
    private static final int timeOutInterval = 3000;
    private String ascpServerAddress;
    private String requestServerAddress;
    private int serverPort;
    private ASCPResponseListener ascpResponseListener;
    private ResponseState responseState;
    /**
     * Total number of sends; at least one send happens even when this is 0 or 1.
     */
    private int maxRetry = 1;
    private int retryCount = 0;
    private UDPClient udpClient;
    private RequestPacket requestPacket;
    private ResponsePacket responsePacket;
    private ASCPClientManager.TimeOut timeOut;


    private UDPReceiveListener udpReceiveListener = new UDPReceiveListener() {
        @Override
        public void OnUDPReceived(String message, String address) {
            try {

                // fromJson returns null for malformed input; the dereference below then throws and
                // the packet is dropped by the catch.
                responsePacket = ResponsePacket.fromJson(message);
                // Matching uses MessageInfo.equals against the request, whose sequence number is
                // rewritten before every send.
                if (responsePacket.getMessage_info().equals(requestPacket.getMessage_info())) {

                    if (responsePacket.getMessage().getType().equals("response")) {

                        /**
                         * stop timeout timer task
                         */
                        timeOut = null;
                        // Success makes any pending TimeOut do nothing when it fires, so no
                        // further send or timeout follows.
                        setRetryCount(maxRetry);
                        setResponseState(ResponseState.Success);
                        if (ascpResponseListener != null)
                            ascpResponseListener.onResponse(getResponseState(), responsePacket.getMessage().getData(), requestServerAddress);
                    } else {
                        // An ack leaves retryCount unchanged, so the pending TimeOut still fires
                        // and may resend or report TimedOut.
                        setResponseState(ResponseState.GotAck);
                        if (ascpResponseListener != null) {
                            ascpResponseListener.onResponse(getResponseState(), null, requestServerAddress);
                        }
                    }

                }
            } catch (Exception ex) {
                // Packets that are not valid responses are ignored.
            }
        }
    };

    /**
     * @param requestServerAddress Address to which ASCPResponse listener will be called.
     * @param ascpServerAddress    Address to which ASCP Request packet is send.
     * @param serverPort           ASCP Server port.
     * @param requestPacket        ASCP Request packet to send.
     * @param ascpResponseListener ASCP Response listener.
     * @param maxRetry             Number of retry for ASCP Request packet.
     */
    public ASCPClientManager(String requestServerAddress, String ascpServerAddress, int serverPort, RequestPacket requestPacket, ASCPResponseListener ascpResponseListener, int maxRetry) {
        this.requestServerAddress = requestServerAddress;
        this.ascpServerAddress = ascpServerAddress;
        this.serverPort = serverPort;
        this.requestPacket = requestPacket;
        this.ascpResponseListener = ascpResponseListener;
        this.maxRetry = maxRetry;
        try {
            // If this throws, udpClient stays null; sendRequest then reports Failed and cancel
            // does nothing.
            udpClient = new UDPClient(ascpServerAddress, serverPort, RequestPacket.toJson(this.requestPacket), udpReceiveListener);


        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        }

    }

    public String getAscpServerAddress() {
        return ascpServerAddress;
    }

    public int getServerPort() {
        return serverPort;
    }

    private int getRetryCount() {
        return retryCount;
    }

    private void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    private ResponseState getResponseState() {
        return responseState;
    }

    private void setResponseState(ResponseState responseState) {
        this.responseState = responseState;
    }

    /**
     * Starts sending ASCP Request packet for {@link ASCPClientManager#maxRetry} times, again if response not received with {@link #timeOutInterval}
     */
    public void sendRequest() {
        if (udpClient != null) {
            // The sequence number carries the retry index: "0" for the first send, "1" for the
            // first retry. The packet is serialized again, with its check_sum counted again the
            // way PacketManager counts it, so the datagram carries this number.
            requestPacket.getMessage_info().setMessage_sqn(String.valueOf(getRetryCount()));
            requestPacket.setCheck_sum(null);
            requestPacket.setCheck_sum(String.valueOf(RequestPacket.toJson(requestPacket).length()));
            boolean sent;
            try {
                sent = udpClient.send(RequestPacket.toJson(requestPacket), ascpServerAddress, serverPort);
            } catch (UnknownHostException e) {
                sent = false;
            }
            if (sent) {
                if (getRetryCount() == 0) {
                    // Receiving starts once, on the first send, and stays on across retries.
                    udpClient.startReceive();
                    setResponseState(ResponseState.InProgress);
                } else {
                    setResponseState(ResponseState.Retrying);
                }

                if (ascpResponseListener != null)
                    ascpResponseListener.onResponse(getResponseState(), null, requestServerAddress);
                if (getResponseState() != ResponseState.Success) {
                    // With maxRetry 3 the waits are 3000, 6000 and 9000 ms, so TimedOut arrives
                    // about 18 s after the first send.
                    int interval = (getRetryCount() + 1) * timeOutInterval;
                    if (timeOut != null) {
                        timeOut = null;
                    }
                    timeOut = new ASCPClientManager.TimeOut();
                    timeOut.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, interval);
                }
            } else {
                // No timer is scheduled after a failed send, so no retry follows.
                setResponseState(ResponseState.Failed);
                if (ascpResponseListener != null) {
                    ascpResponseListener.onResponse(getResponseState(), null, requestServerAddress);
                }
            }
        } else {
            setResponseState(ResponseState.Failed);
            if (ascpResponseListener != null) {
                ascpResponseListener.onResponse(getResponseState(), null, requestServerAddress);
            }
        }
    }

    /**
     * cancel UDPClient and respective request
     */
    public void cancel() {
        // Clearing the listener and raising retryCount to maxRetry means a pending TimeOut fires
        // without resending and reports nothing.
        if (udpClient != null) {
            udpClient.stopReceive();
            timeOut = null;
            ascpResponseListener = null;
            setRetryCount(maxRetry);
        }
    }

    /**
     * Asyntask class to schedule retry of ASCP Request packet sending.
     */
    public class TimeOut extends AsyncTask<Integer, Void, Void> {


        /**
         * Runs on a pool thread; an interrupted sleep simply ends the wait early.
         */
        protected Void doInBackground(Integer... sleepTime) {
            try {
                Thread.sleep(sleepTime[0]);
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Runs on the main thread after the wait and either resends or reports TimedOut.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (getResponseState() != ResponseState.Success) {

                int count = getRetryCount();
                setRetryCount(count + 1);
                if (getRetryCount() < maxRetry) {
                    sendRequest();
                } else {
                    setResponseState(ResponseState.TimedOut);
                    if (ascpResponseListener != null)
                        ascpResponseListener.onResponse(getResponseState(), null, requestServerAddress);
                }
            }

        }

    }


}
