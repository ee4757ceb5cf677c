package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class QosParams (QoS marking of a transport (flags and DSCP value); kept only).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>QosParams</h2>
 * <p>QoS marking of a transport (flags and DSCP value); kept only.</p>
 */
public class QosParams {
    private short flags;
    private short dscp_val;

    public QosParams() {
    }

    public short getFlags() {
        return flags;
    }

    public void setFlags(short flags) {
        this.flags = flags;
    }

    public short getDscp_val() {
        return dscp_val;
    }

    public void setDscp_val(short dscp_val) {
        this.dscp_val = dscp_val;
    }
}
