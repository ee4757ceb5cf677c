/*
 * Lists four SIP profile kinds, each with a display string. Profile parcels them by ordinal, so
 * constant order matters.
 */
package com.sb.sdk.profilemanager;

public enum SipProfileType {
    ONLINE_DEFAULT("ONLINE DEFAULT"),
    ONLINE_CABIN("ONLINE CABIN"),
    OFFLINE("OFFLINE"),
    AUTO_DISCOVER("AUTO DISCOVER");

    private String value;

    SipProfileType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
