package com.sb.sdk.sipmanager;

/**
 * <h2>VoipProtocol</h2>
 * <p>The protocol of an account or call. CallModel stores the ordinal, so the order must stay
 * fixed.</p>
 */
public enum VoipProtocol {
    NONE,
    SIP,
    IAX
}
