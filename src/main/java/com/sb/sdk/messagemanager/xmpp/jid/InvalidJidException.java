package com.sb.sdk.messagemanager.xmpp.jid;

/**
 * <h2>InvalidJidException</h2>
 * <p>Thrown by {@link Jid#fromString(String)} when a text is not a JID (no domain, an empty
 * part, or more than one '@' before the resource).</p>
 */
public class InvalidJidException extends Exception {

    public InvalidJidException(String message) {
        super(message);
    }
}
