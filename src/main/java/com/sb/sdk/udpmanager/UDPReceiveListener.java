/*
 * Callback receiving each datagram as text and its sender's IP address.
 */
package com.sb.sdk.udpmanager;

public interface UDPReceiveListener {
    void OnUDPReceived(String data, String from);
}
