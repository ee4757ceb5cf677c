package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class CodecInfo (a codec: its id (for example PCMU/8000/1), priority (0 = disabled) and description).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>CodecInfo</h2>
 * <p>A codec: its id (for example PCMU/8000/1), priority (0 = disabled) and description.</p>
 */
public class CodecInfo {
    private String codecId;
    private short priority;
    private String desc = "";

    public CodecInfo() {
    }

    public String getCodecId() {
        return codecId;
    }

    public void setCodecId(String codecId) {
        this.codecId = codecId;
    }

    public short getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = (short) priority;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
