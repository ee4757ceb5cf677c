/*
 * Lists the media states a call can be in, each tied to a fixed int code from 0 to 4 that
 * getIntValue returns.
 */
package com.sb.sdk.sipmanager;

@SuppressWarnings("unused")
public enum SIPCallMediaStatus {
    CALL_MEDIA_NONE(0),
    CALL_MEDIA_ACTIVE(1),
    CALL_MEDIA_LOCAL_HOLD(2),
    CALL_MEDIA_REMOTE_HOLD(3),
    CALL_MEDIA_ERROR(4);

    private int intValue;

    SIPCallMediaStatus(int value) {
        intValue = value;
    }

    public int getIntValue() {
        return intValue;
    }
}
