package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class OnDtmfDigitParam (the parameter of Call.onDtmfDigit: the digit received).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>OnDtmfDigitParam</h2>
 * <p>The parameter of Call.onDtmfDigit: the digit received.</p>
 */
public class OnDtmfDigitParam {
    private String digit;

    public OnDtmfDigitParam() {
    }

    OnDtmfDigitParam(String digit) {
        this.digit = digit;
    }

    public String getDigit() {
        return digit;
    }
}
