package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class OnZrtpUpdateTransportParam (the parameter of Call.onZrtpUpdateTransport: the call id).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>OnZrtpUpdateTransportParam</h2>
 * <p>The parameter of Call.onZrtpUpdateTransport: the call id.</p>
 */
public class OnZrtpUpdateTransportParam {
    private int callId;

    public OnZrtpUpdateTransportParam() {
    }

    OnZrtpUpdateTransportParam(int callId) {
        this.callId = callId;
    }

    public int getCallId() {
        return callId;
    }
}
