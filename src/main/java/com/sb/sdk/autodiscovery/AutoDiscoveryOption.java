/*
 * Lists the three auto-discovery message options, each carrying a string equal to its constant
 * name.
 */
package com.sb.sdk.autodiscovery;

public enum AutoDiscoveryOption {
    REQUEST_ENTRY("REQUEST_ENTRY"),
    ENTRY_RESPONSE("ENTRY_RESPONSE"),
    KEEPALIVE("KEEPALIVE");

    private String value;

    AutoDiscoveryOption(String value) {
        this.value = value;
    }

    String getValue() {
        return value;
    }
}
