package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class CallInfo (a snapshot of a call: ids, URIs, state, last status and media).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>CallInfo</h2>
 * <p>A snapshot of a call: ids, URIs, state, last status and media.</p>
 */
public class CallInfo {
    private int id;
    private int accId;
    private String callIdString;
    private String localUri;
    private String remoteUri;
    private String remoteContact;
    private sbsip_inv_state state = sbsip_inv_state.SBSIP_INV_STATE_NULL;
    private sbsip_status_code lastStatusCode;
    private String lastReason;
    private long connectDurationSec;
    private CallMediaInfoVector media = new CallMediaInfoVector();

    public CallInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAccId() {
        return accId;
    }

    public void setAccId(int accId) {
        this.accId = accId;
    }

    public String getCallIdString() {
        return callIdString;
    }

    public void setCallIdString(String callIdString) {
        this.callIdString = callIdString;
    }

    public String getLocalUri() {
        return localUri;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(String remoteUri) {
        this.remoteUri = remoteUri;
    }

    public String getRemoteContact() {
        return remoteContact;
    }

    public void setRemoteContact(String remoteContact) {
        this.remoteContact = remoteContact;
    }

    public sbsip_inv_state getState() {
        return state;
    }

    public void setState(sbsip_inv_state state) {
        this.state = state;
    }

    public sbsip_status_code getLastStatusCode() {
        return lastStatusCode;
    }

    public void setLastStatusCode(sbsip_status_code lastStatusCode) {
        this.lastStatusCode = lastStatusCode;
    }

    public String getLastReason() {
        return lastReason;
    }

    public void setLastReason(String lastReason) {
        this.lastReason = lastReason;
    }

    public long getConnectDurationSec() {
        return connectDurationSec;
    }

    public void setConnectDurationSec(long connectDurationSec) {
        this.connectDurationSec = connectDurationSec;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }

    public void setMedia(CallMediaInfoVector media) {
        this.media = media;
    }
}
