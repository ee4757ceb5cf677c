package com.sb.sdk.sipmanager;

/**
 * <h2>SIPTransportType</h2>
 * <p>The SIP transports the engine can use. {@link #getStrValue()} is the name used as the
 * {@code BuildConfig.SIP_TRANSPORTS} key and in {@code ;transport=} URI parameters.</p>
 */
public enum SIPTransportType {
    UDP("UDP"),
    TCP("TCP"),
    TLS("TLS"),
    DTLS("DTLS");

    private String strValue;

    SIPTransportType(String value) {
        strValue = value;
    }

    public String getStrValue() {
        return strValue;
    }
}
