package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's binding enum sb_log_decoration (the native library's log decoration flags (log line prefixes)).
 * A SWIG-style type-safe enum, shaped like the project's own sbmedia_type.
 */

/**
 * <h2>sb_log_decoration</h2>
 * <p>Type-safe constants of the native library's log decoration flags (log line prefixes); {@link #swigValue()} gives the native value.</p>
 */
public final class sb_log_decoration {
    public final static sb_log_decoration SB_LOG_HAS_DAY_NAME = new sb_log_decoration("SB_LOG_HAS_DAY_NAME", 1);
    public final static sb_log_decoration SB_LOG_HAS_YEAR = new sb_log_decoration("SB_LOG_HAS_YEAR", 2);
    public final static sb_log_decoration SB_LOG_HAS_MONTH = new sb_log_decoration("SB_LOG_HAS_MONTH", 4);
    public final static sb_log_decoration SB_LOG_HAS_DAY_OF_MON = new sb_log_decoration("SB_LOG_HAS_DAY_OF_MON", 8);
    public final static sb_log_decoration SB_LOG_HAS_TIME = new sb_log_decoration("SB_LOG_HAS_TIME", 16);
    public final static sb_log_decoration SB_LOG_HAS_MICRO_SEC = new sb_log_decoration("SB_LOG_HAS_MICRO_SEC", 32);
    public final static sb_log_decoration SB_LOG_HAS_SENDER = new sb_log_decoration("SB_LOG_HAS_SENDER", 64);
    public final static sb_log_decoration SB_LOG_HAS_NEWLINE = new sb_log_decoration("SB_LOG_HAS_NEWLINE", 128);
    public final static sb_log_decoration SB_LOG_HAS_CR = new sb_log_decoration("SB_LOG_HAS_CR", 256);
    public final static sb_log_decoration SB_LOG_HAS_SPACE = new sb_log_decoration("SB_LOG_HAS_SPACE", 512);
    public final static sb_log_decoration SB_LOG_HAS_COLOR = new sb_log_decoration("SB_LOG_HAS_COLOR", 1024);
    public final static sb_log_decoration SB_LOG_HAS_LEVEL_TEXT = new sb_log_decoration("SB_LOG_HAS_LEVEL_TEXT", 2048);
    public final static sb_log_decoration SB_LOG_HAS_THREAD_ID = new sb_log_decoration("SB_LOG_HAS_THREAD_ID", 4096);

    private static final sb_log_decoration[] swigValues = { SB_LOG_HAS_DAY_NAME, SB_LOG_HAS_YEAR, SB_LOG_HAS_MONTH, SB_LOG_HAS_DAY_OF_MON, SB_LOG_HAS_TIME, SB_LOG_HAS_MICRO_SEC, SB_LOG_HAS_SENDER, SB_LOG_HAS_NEWLINE, SB_LOG_HAS_CR, SB_LOG_HAS_SPACE, SB_LOG_HAS_COLOR, SB_LOG_HAS_LEVEL_TEXT, SB_LOG_HAS_THREAD_ID };
    private final int swigValue;
    private final String swigName;

    private sb_log_decoration(String swigName, int swigValue) {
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
    public static sb_log_decoration swigToEnum(int swigValue) {
        for (sb_log_decoration value : swigValues) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        throw new IllegalArgumentException("No enum " + sb_log_decoration.class + " with value " + swigValue);
    }
}
