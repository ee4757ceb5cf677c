package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's binding enum sb_qos_flag (the native library's QoS parameter flags).
 * A SWIG-style type-safe enum, shaped like the project's own sbmedia_type.
 */

/**
 * <h2>sb_qos_flag</h2>
 * <p>Type-safe constants of the native library's QoS parameter flags; {@link #swigValue()} gives the native value.</p>
 */
public final class sb_qos_flag {
    public final static sb_qos_flag SB_QOS_PARAM_HAS_DSCP = new sb_qos_flag("SB_QOS_PARAM_HAS_DSCP", 1);
    public final static sb_qos_flag SB_QOS_PARAM_HAS_SO_PRIO = new sb_qos_flag("SB_QOS_PARAM_HAS_SO_PRIO", 2);
    public final static sb_qos_flag SB_QOS_PARAM_HAS_WMM = new sb_qos_flag("SB_QOS_PARAM_HAS_WMM", 4);

    private static final sb_qos_flag[] swigValues = { SB_QOS_PARAM_HAS_DSCP, SB_QOS_PARAM_HAS_SO_PRIO, SB_QOS_PARAM_HAS_WMM };
    private final int swigValue;
    private final String swigName;

    private sb_qos_flag(String swigName, int swigValue) {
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
    public static sb_qos_flag swigToEnum(int swigValue) {
        for (sb_qos_flag value : swigValues) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        throw new IllegalArgumentException("No enum " + sb_qos_flag.class + " with value " + swigValue);
    }
}
