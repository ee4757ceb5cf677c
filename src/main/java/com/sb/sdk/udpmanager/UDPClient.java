/*
 * Sends text datagrams over one broadcast-enabled DatagramSocket and, once started, receives
 * datagrams on a background thread, handing each to a UDPReceiveListener. The constructors choose
 * between a socket bound to the remote port number and an unbound one. send() resends the stored
 * packet, and send(data, host, port) replaces that packet. stopReceive closes the shared socket,
 * which also ends sending.
 */
package com.sb.sdk.udpmanager;

import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class UDPClient
{
	private static final String TAG = UDPClient.class.getSimpleName();
	/**
	 * A datagram longer than this is cut to 2048 bytes by DatagramPacket, so the listener sees
	 * only the first 2048.
	 */
	private final static int MAX_PAYLOAD_SIZE = 2048;

	private DatagramSocket socket;
	private String address;
    private UDPReceiveListener udpReceiveListener;
    private DatagramPacket sendPacket;
	private String sendData;
	private int port;
	/**
	 * Set only by the receive loop, so getLocalPort returns 0 until that loop has run.
	 */
	private int localPort;
	private boolean mRunning = false;
	private Thread udpReceiverThread;

	/**
	 * The socket is created unbound so reuse-address can be set before any bind. sendData stays
	 * null here, so send(data, host, port) with empty data returns false.
	 */
	public UDPClient() {
		try {
            socket = new DatagramSocket(null);
			socket.setBroadcast(true);
			socket.setReuseAddress(true);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds locally to the same number as the remote port, so replies sent to that port reach the
	 * receive loop. Relaxing StrictMode lets this thread make later network calls, even if it is
	 * the main thread.
	 */
	public UDPClient(String address, int port, UDPReceiveListener udpReceiveListener) throws SocketException {
		this.address = address;
		this.port = port;
		this.udpReceiveListener = udpReceiveListener;
		this.sendData = "";
		Log.d(TAG, "Init ["+port+"] ");
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
        socket = new DatagramSocket(port);
		socket.setBroadcast(true);
		socket.setReuseAddress(true);
	}

	/**
	 * A host name that cannot be resolved throws here. The socket stays unbound until the first
	 * send binds it to an ephemeral port.
	 */
	public UDPClient(String address, int port, @NonNull final String data, UDPReceiveListener udpReceiveListener)
			throws UnknownHostException, SocketException
	{
		this.sendData = data;
		this.address = address;
		this.port = port;
		this.udpReceiveListener = udpReceiveListener;
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		InetAddress target = InetAddress.getByName(this.address);
		sendPacket = new DatagramPacket(this.sendData.getBytes(),
				this.sendData.getBytes().length, target, port);
        socket = new DatagramSocket(null);
		socket.setBroadcast(true);
		socket.setReuseAddress(true);
	}

	private boolean _send()
	{
        try {
        	if (socket != null) {
        		socket.send(sendPacket);
        	}
        	return true;
		} catch (IOException e) {
			return false;
        } catch (Exception e) {
            e.printStackTrace();
            if (socket != null && !socket.isClosed()) {
            	socket.close();
            }
		}
		return false;
    }

	/**
	 * Returns false and keeps the socket on an IOException. Any other failure, including the
	 * missing-packet case thrown here, closes the socket, after which sends return false.
	 */
	public boolean send()
	{
        try {
        	if (socket != null) {
				if (sendPacket == null) {
					throw new Exception("Invalid packet to send");
				}
        		socket.send(sendPacket);
        		return true;
        	}
		} catch (IOException e) {
			return false;
        } catch (Exception e) {
            e.printStackTrace();
            if (socket != null && !socket.isClosed()) {
            	socket.close();
            }
		}
		return false;
    }


	/**
	 * The target is aHost, else the address field, else UnknownHostException is thrown. The port
	 * argument is used, not the port field. Empty data resends sendData; for example, "" from the
	 * address-port-listener constructor sends a zero-length datagram. The new packet replaces
	 * sendPacket for later send() calls.
	 */
	public boolean send(@NonNull String data, String aHost, int port) throws UnknownHostException {
		InetAddress target = null;

		if(aHost != null && !TextUtils.isEmpty(aHost)) {
			target = InetAddress.getByName(aHost);
		} else if(address != null && !TextUtils.isEmpty(address)) {
			target = InetAddress.getByName(address);
		} else {
			throw new UnknownHostException(address);
		}

		if(!TextUtils.isEmpty(data)) {
			byte[] sendData = data.getBytes();
			Log.d(TAG, "sending "+sendData.length + " bytes of data");
			sendPacket = new DatagramPacket(sendData, sendData.length, target, port);
		} else {
			if(this.sendData == null) {
				return false;
			}
			sendPacket = new DatagramPacket(this.sendData.getBytes(),
					this.sendData.getBytes().length, target, port);

		}

        try {
			if (socket == null) {
				throw new Exception("Invalid packet to send");
			}
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			socket.send(sendPacket);
			return true;
		} catch (IOException e) {
			return false;
        } catch (Exception e) {
            e.printStackTrace();
            if (socket != null && !socket.isClosed()) {
            	socket.close();
            }
		}
		return false;
    }

	/**
	 * Each pass allocates a fresh buffer, blocks in receive, and copies exactly getLength() bytes.
	 * It then calls the listener on this thread with text in the platform default charset and the
	 * sender's IP.
	 */
	Runnable receiveRunnable = new Runnable() {
		public void run() {
			try {
				while (mRunning) {
					try {
                        if (socket != null && !socket.isClosed()) {
                            byte[] udpPayload = new byte[MAX_PAYLOAD_SIZE];

                            DatagramPacket packet = new DatagramPacket(udpPayload, udpPayload.length);
							localPort = socket.getLocalPort();
                            Log.d(TAG, "Waiting for response at port["+localPort+"]");
                            socket.receive(packet);
                            byte[] resultPayload = Arrays.copyOf(packet.getData(), packet.getLength());
                            Log.d(TAG, "Received response at port[" + localPort + "] length: " + packet.getLength());
                            if (udpReceiveListener != null) {
                                udpReceiveListener.OnUDPReceived(new String(resultPayload), packet.getAddress().getHostAddress());
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Socket["+localPort+"] IOException", e);
                    }
                }
			} catch (Exception e) {
			    Log.e(TAG, "Receive Runnable Exception", e);
            }
		}
	};

	public void startReceive() {
	    mRunning = true;
        udpReceiverThread = new Thread(receiveRunnable);
	    udpReceiverThread.start();
    }

	/**
	 * The flag is cleared first, and closing the socket then makes a blocked receive throw, so the
	 * loop exits; the join waits at most 250 ms. The socket is never reopened, so this client
	 * cannot send or receive again.
	 */
	public void stopReceive() {
		mRunning = false;
		if (socket != null && !socket.isClosed()) {
            Log.i(TAG, "Closing socket now for port["+localPort +"]");
            socket.close();
        }
        if(udpReceiverThread != null) {
            udpReceiverThread.interrupt();
            try {
                udpReceiverThread.join(250);
            } catch (InterruptedException e) {
                Log.w(TAG, "udpReceiverThread interrupt for port["+localPort+"]");
            }
            udpReceiverThread = null;
        }
	}

	public int getLocalPort() {
		return localPort;
	}

    public boolean isRunning() {
		return mRunning;
	}
}
