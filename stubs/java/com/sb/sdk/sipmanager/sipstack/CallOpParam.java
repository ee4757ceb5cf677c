package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class CallOpParam (parameters of a call operation: status code, reason and call settings).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>CallOpParam</h2>
 * <p>Parameters of a call operation: status code, reason and call settings.</p>
 */
public class CallOpParam {
    private sbsip_status_code statusCode;
    private String reason;
    private CallSetting opt = new CallSetting();

    public CallOpParam() {
    }

    /**
     * With useDefault the settings start from the library defaults, which here are the same.
     */
    public CallOpParam(boolean useDefault) {
    }

    public sbsip_status_code getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(sbsip_status_code statusCode) {
        this.statusCode = statusCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public CallSetting getOpt() {
        return opt;
    }

    public void setOpt(CallSetting opt) {
        this.opt = opt;
    }
}
