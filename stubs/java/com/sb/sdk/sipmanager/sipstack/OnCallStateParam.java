package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class OnCallStateParam (the parameter of Call.onCallState (the state is read with Call.getInfo)).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>OnCallStateParam</h2>
 * <p>The parameter of Call.onCallState (the state is read with Call.getInfo).</p>
 */
public class OnCallStateParam {

    public OnCallStateParam() {
    }
}
