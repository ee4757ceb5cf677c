package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class OnCallTransferStatusParam (the parameter of Call.onCallTransferStatus: status code and reason of the transfer, and whether it is final).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>OnCallTransferStatusParam</h2>
 * <p>The parameter of Call.onCallTransferStatus: status code and reason of the transfer, and whether it is final.</p>
 */
public class OnCallTransferStatusParam {
    private sbsip_status_code statusCode;
    private String reason;
    private boolean finalNotify;

    public OnCallTransferStatusParam() {
    }

    OnCallTransferStatusParam(sbsip_status_code statusCode, String reason, boolean finalNotify) {
        this.statusCode = statusCode;
        this.reason = reason;
        this.finalNotify = finalNotify;
    }

    public sbsip_status_code getStatusCode() {
        return statusCode;
    }

    public String getReason() {
        return reason;
    }

    public boolean getFinalNotify() {
        return finalNotify;
    }
}
