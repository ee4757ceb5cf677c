/*
 * Names three server environments, each with a lowercase text value, and maps text back to a
 * constant.
 */
package com.sb.sdk.profilemanager;

public enum ServerType {
    NONE("none"),
    PRODUCTION("production"),
    TEST("test");

    private String strValue;

    ServerType(String value) {
        this.strValue = value;
    }

    public String getValue() {
        return this.strValue;
    }

    /**
     * Matching ignores case, so "Production" gives PRODUCTION. Null or unknown text throws
     * IllegalArgumentException.
     */
    public static ServerType fromString(String text) throws IllegalArgumentException {
        if (text != null) {
            for (ServerType value : ServerType.values()) {
                if (text.equalsIgnoreCase(value.strValue)) {
                    return value;
                }
            }
        }

        throw new IllegalArgumentException("No constant with text \"" + text + "\" found");
    }
}
