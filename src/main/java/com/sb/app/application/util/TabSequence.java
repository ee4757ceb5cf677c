/*
 * Names the three tabs in order, each carrying its own name as its string value.
 */
package com.sb.app.application.util;

public enum TabSequence {
    DIAL_PAD("DIAL_PAD"),
    CONTACTS("CONTACTS"),
    HISTORY("HISTORY");

    private String value;

    TabSequence(String str) {
        this.value = str;
    }

    public String getValue() {
        return value;
    }
}
