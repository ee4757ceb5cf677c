/*
 * Formats a header line as key, colon, space, value, either precomputed per instance or through
 * the static helper.
 */
package com.sb.sdk.ascpclientmanager.packet;

public class Header {
    private String key;
    private String value;
    private String header;

    public Header(String key, String value) {
        this.key = key;
        this.value = value;
        this.header = key + ": " + value;
    }

    public String getHeader() {
        return header;
    }

    public static String getHeader(String key, String value) {
        return key + ": " + value;
    }
}
