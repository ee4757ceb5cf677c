package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class OnTimerParam (the parameter of Endpoint.onTimer (no timers are scheduled by the tree)).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>OnTimerParam</h2>
 * <p>The parameter of Endpoint.onTimer (no timers are scheduled by the tree).</p>
 */
public class OnTimerParam {

    public OnTimerParam() {
    }
}
