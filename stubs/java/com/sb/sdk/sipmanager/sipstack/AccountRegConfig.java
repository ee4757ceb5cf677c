package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class AccountRegConfig (an account's registration settings (registrar, register on add, extra REGISTER headers, expiry)).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>AccountRegConfig</h2>
 * <p>An account's registration settings (registrar, register on add, extra REGISTER headers, expiry).</p>
 */
public class AccountRegConfig {
    private String registrarUri;
    private boolean registerOnAdd = true;
    private SipHeaderVector headers = new SipHeaderVector();
    private long timeoutSec = 300;

    public AccountRegConfig() {
    }

    public String getRegistrarUri() {
        return registrarUri;
    }

    public void setRegistrarUri(String registrarUri) {
        this.registrarUri = registrarUri;
    }

    public boolean getRegisterOnAdd() {
        return registerOnAdd;
    }

    public void setRegisterOnAdd(boolean registerOnAdd) {
        this.registerOnAdd = registerOnAdd;
    }

    public SipHeaderVector getHeaders() {
        return headers;
    }

    public void setHeaders(SipHeaderVector headers) {
        this.headers = headers;
    }

    public long getTimeoutSec() {
        return timeoutSec;
    }

    public void setTimeoutSec(long timeoutSec) {
        this.timeoutSec = timeoutSec;
    }
}
