package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's binding enum sb_turn_tp_type (the native library's TURN connection types).
 * A SWIG-style type-safe enum, shaped like the project's own sbmedia_type.
 */

/**
 * <h2>sb_turn_tp_type</h2>
 * <p>Type-safe constants of the native library's TURN connection types; {@link #swigValue()} gives the native value.</p>
 */
public final class sb_turn_tp_type {
    public final static sb_turn_tp_type SB_TURN_TP_UDP = new sb_turn_tp_type("SB_TURN_TP_UDP", 17);
    public final static sb_turn_tp_type SB_TURN_TP_TCP = new sb_turn_tp_type("SB_TURN_TP_TCP", 6);
    public final static sb_turn_tp_type SB_TURN_TP_TLS = new sb_turn_tp_type("SB_TURN_TP_TLS", 255);

    private static final sb_turn_tp_type[] swigValues = { SB_TURN_TP_UDP, SB_TURN_TP_TCP, SB_TURN_TP_TLS };
    private final int swigValue;
    private final String swigName;

    private sb_turn_tp_type(String swigName, int swigValue) {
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
    public static sb_turn_tp_type swigToEnum(int swigValue) {
        for (sb_turn_tp_type value : swigValues) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        throw new IllegalArgumentException("No enum " + sb_turn_tp_type.class + " with value " + swigValue);
    }
}
