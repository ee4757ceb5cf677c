package com.sb.sdk.messagemanager.entities;

/**
 * <h2>Transferable</h2>
 * <p>A file transfer that belongs to a message, with its transfer status code.</p>
 */
public interface Transferable {

    int getStatus();
}
