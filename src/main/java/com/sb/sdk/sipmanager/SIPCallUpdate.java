/*
 * Enumerates three call update kinds, each carrying an int code from 0 to 2 that getValue returns.
 */
package com.sb.sdk.sipmanager;

public enum SIPCallUpdate {
    CALL_SWITCH (0),
    CALL_MERGE(1),
    CALL_SPLIT(2);

    private int value;

    SIPCallUpdate(int value) {
        this.value=value;
    }

    public int getValue() {
        return value;
    }

}
