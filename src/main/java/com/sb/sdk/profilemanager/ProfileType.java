package com.sb.sdk.profilemanager;

/**
 * <h2>ProfileType</h2>
 * <p>The kind of account a profile is. The database stores the constant's name, while
 * {@link Profile} and AutoDiscoveryExtension parcel its ordinal, so the order must stay fixed.
 * {@link #getValue()} is the text shown for it.</p>
 */
public enum ProfileType {
    SIP("SIP"),
    IAX("IAX"),
    XMPP("XMPP"),
    SIP_XMPP("SIP XMPP");

    private String value;

    ProfileType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
