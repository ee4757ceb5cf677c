package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class OnIncomingCallParam (the parameter of Account.onIncomingCall: the id of the new call).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>OnIncomingCallParam</h2>
 * <p>The parameter of Account.onIncomingCall: the id of the new call.</p>
 */
public class OnIncomingCallParam {
    private int callId;

    public OnIncomingCallParam() {
    }

    OnIncomingCallParam(int callId) {
        this.callId = callId;
    }

    public int getCallId() {
        return callId;
    }
}
