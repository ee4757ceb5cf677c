package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class OnRegStateParam (the parameter of Account.onRegState: status code, reason and granted expiration in seconds).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>OnRegStateParam</h2>
 * <p>The parameter of Account.onRegState: status code, reason and granted expiration in seconds.</p>
 */
public class OnRegStateParam {
    private sbsip_status_code code;
    private String reason;
    private int expiration;

    public OnRegStateParam() {
    }

    OnRegStateParam(sbsip_status_code code, String reason, int expiration) {
        this.code = code;
        this.reason = reason;
        this.expiration = expiration;
    }

    public sbsip_status_code getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public int getExpiration() {
        return expiration;
    }
}
