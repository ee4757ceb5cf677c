package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class UaConfig (the user agent settings (the User-Agent header value)).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>UaConfig</h2>
 * <p>The user agent settings (the User-Agent header value).</p>
 */
public class UaConfig {
    private String userAgent = "sbsip";

    public UaConfig() {
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
