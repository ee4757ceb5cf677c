package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's binding enum sbsua_call_media_status (the native library's call media states).
 * A SWIG-style type-safe enum, shaped like the project's own sbmedia_type.
 */

/**
 * <h2>sbsua_call_media_status</h2>
 * <p>Type-safe constants of the native library's call media states; {@link #swigValue()} gives the native value.</p>
 */
public final class sbsua_call_media_status {
    public final static sbsua_call_media_status SBSUA_CALL_MEDIA_NONE = new sbsua_call_media_status("SBSUA_CALL_MEDIA_NONE", 0);
    public final static sbsua_call_media_status SBSUA_CALL_MEDIA_ACTIVE = new sbsua_call_media_status("SBSUA_CALL_MEDIA_ACTIVE", 1);
    public final static sbsua_call_media_status SBSUA_CALL_MEDIA_LOCAL_HOLD = new sbsua_call_media_status("SBSUA_CALL_MEDIA_LOCAL_HOLD", 2);
    public final static sbsua_call_media_status SBSUA_CALL_MEDIA_REMOTE_HOLD = new sbsua_call_media_status("SBSUA_CALL_MEDIA_REMOTE_HOLD", 3);
    public final static sbsua_call_media_status SBSUA_CALL_MEDIA_ERROR = new sbsua_call_media_status("SBSUA_CALL_MEDIA_ERROR", 4);

    private static final sbsua_call_media_status[] swigValues = { SBSUA_CALL_MEDIA_NONE, SBSUA_CALL_MEDIA_ACTIVE, SBSUA_CALL_MEDIA_LOCAL_HOLD, SBSUA_CALL_MEDIA_REMOTE_HOLD, SBSUA_CALL_MEDIA_ERROR };
    private final int swigValue;
    private final String swigName;

    private sbsua_call_media_status(String swigName, int swigValue) {
        this.swigName = swigName;
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    public String toString() {
        return swigName;
    }

    /**
     * The constant with the given native value; IllegalArgumentException when there is none.
     */
    public static sbsua_call_media_status swigToEnum(int swigValue) {
        for (sbsua_call_media_status value : swigValues) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        throw new IllegalArgumentException("No enum " + sbsua_call_media_status.class + " with value " + swigValue);
    }
}
