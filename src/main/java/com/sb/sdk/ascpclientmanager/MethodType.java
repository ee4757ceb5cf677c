/*
 * Enumerates the request method carried in an ASCP message, pairing each constant with the
 * lowercase text that PacketManager puts in the packet.
 */
package com.sb.sdk.ascpclientmanager;

/**
 * ASCP Method types.
 * <ul>
 * <li><b>GET</b></li>
 * <li><b>POST</b></li>
 * </ul>
 */
public enum MethodType {
    POST("post"),
    GET("get");

    private String type;

    MethodType(String type) {
        this.type = type;
    }

    /**
     * Lookup is case-insensitive, so "Post" gives POST. Null or unmatched text throws
     * IllegalArgumentException.
     */
    public static MethodType fromString(String text) throws IllegalArgumentException {
        if (text != null) {
            for (MethodType variant : MethodType.values()) {
                if (text.equalsIgnoreCase(variant.type)) {
                    return variant;
                }
            }
        }
        throw new IllegalArgumentException("No constant with text \"" + text + "\" found");
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "MethodType{" + "type='" + type + '\'' + '}';
    }
}
