package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class CallSetting (call settings of an operation; flag 1 (UNHOLD) takes a held call off hold).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>CallSetting</h2>
 * <p>Call settings of an operation; flag 1 (UNHOLD) takes a held call off hold.</p>
 */
public class CallSetting {
    private long flag;

    public CallSetting() {
    }

    public long getFlag() {
        return flag;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }
}
