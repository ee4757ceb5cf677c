package com.sb.sdk.sipmanager;

/**
 * All enums for call types
 */
public enum SIPCallType {
    /**
     * Out going call.
     */
    OutgoingCall(1),

    /**
     * Incoming call.
     */
    IncomingCall(2),

    /**
     * Miss call.
     */
    MissCall(3);

    /**
     * Values start at 1, so value = ordinal + 1, e.g. MissCall is 3.
     */
    private int value;

    public int getValue() {
        return value;
    }

    SIPCallType(int value) {
        this.value=value;
    }
}
