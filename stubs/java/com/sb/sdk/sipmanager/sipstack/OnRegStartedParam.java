package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class OnRegStartedParam (the parameter of Account.onRegStarted: whether it is a registration (true) or an unregistration).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>OnRegStartedParam</h2>
 * <p>The parameter of Account.onRegStarted: whether it is a registration (true) or an unregistration.</p>
 */
public class OnRegStartedParam {
    private boolean renew;

    public OnRegStartedParam() {
    }

    OnRegStartedParam(boolean renew) {
        this.renew = renew;
    }

    public boolean getRenew() {
        return renew;
    }
}
