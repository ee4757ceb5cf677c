package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class OnZrtpShowSASParam (the parameter of Call.onZrtpShowSAS: call id, SAS and verified flag (1 = verified)).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>OnZrtpShowSASParam</h2>
 * <p>The parameter of Call.onZrtpShowSAS: call id, SAS and verified flag (1 = verified).</p>
 */
public class OnZrtpShowSASParam {
    private int callId;
    private String sas;
    private int verified;

    public OnZrtpShowSASParam() {
    }

    OnZrtpShowSASParam(int callId, String sas, int verified) {
        this.callId = callId;
        this.sas = sas;
        this.verified = verified;
    }

    public int getCallId() {
        return callId;
    }

    public String getSas() {
        return sas;
    }

    public int getVerified() {
        return verified;
    }
}
