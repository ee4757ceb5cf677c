/*
 * Names seven call states, each carrying a string value identical to its constant name, which
 * getValue returns.
 */
package com.sb.app.call;

public enum CallStateModel {
    NOT_IN_USE("NOT_IN_USE"),
    IN_CALL("IN_CALL"),
    CALLING("CALLING"),
    REMOTE_RINGING("REMOTE_RINGING"),
    ON_HOLD("ON_HOLD"),
    IN_COMING_CALL("IN_COMING_CALL"),
    CONNECTING("CONNECTING");

    private String value;

    CallStateModel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
