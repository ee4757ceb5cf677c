package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class CallMediaInfo (one media line of a call: index, type and status).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>CallMediaInfo</h2>
 * <p>One media line of a call: index, type and status.</p>
 */
public class CallMediaInfo {
    private long index;
    private sbmedia_type type = sbmedia_type.SBMEDIA_TYPE_AUDIO;
    private sbsua_call_media_status status = sbsua_call_media_status.SBSUA_CALL_MEDIA_NONE;

    public CallMediaInfo() {
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public sbmedia_type getType() {
        return type;
    }

    public void setType(sbmedia_type type) {
        this.type = type;
    }

    public sbsua_call_media_status getStatus() {
        return status;
    }

    public void setStatus(sbsua_call_media_status status) {
        this.status = status;
    }
}
