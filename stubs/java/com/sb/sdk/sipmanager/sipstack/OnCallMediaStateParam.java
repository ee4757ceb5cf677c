package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class OnCallMediaStateParam (the parameter of Call.onCallMediaState (the media is read with Call.getInfo)).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>OnCallMediaStateParam</h2>
 * <p>The parameter of Call.onCallMediaState (the media is read with Call.getInfo).</p>
 */
public class OnCallMediaStateParam {

    public OnCallMediaStateParam() {
    }
}
