package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class OnTransportStateParam (the parameter of Endpoint.onTransportState: transport id, state and reason).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>OnTransportStateParam</h2>
 * <p>The parameter of Endpoint.onTransportState: transport id, state and reason.</p>
 */
public class OnTransportStateParam {
    private int transportId;
    private String state;
    private String reason;

    public OnTransportStateParam() {
    }

    OnTransportStateParam(int transportId, String state, String reason) {
        this.transportId = transportId;
        this.state = state;
        this.reason = reason;
    }

    public int getTransportId() {
        return transportId;
    }

    public String getState() {
        return state;
    }

    public String getReason() {
        return reason;
    }
}
