package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's binding enum sbsip_inv_state (the native library's INVITE session states).
 * A SWIG-style type-safe enum, shaped like the project's own sbmedia_type.
 */

/**
 * <h2>sbsip_inv_state</h2>
 * <p>Type-safe constants of the native library's INVITE session states; {@link #swigValue()} gives the native value.</p>
 */
public final class sbsip_inv_state {
    public final static sbsip_inv_state SBSIP_INV_STATE_NULL = new sbsip_inv_state("SBSIP_INV_STATE_NULL", 0);
    public final static sbsip_inv_state SBSIP_INV_STATE_CALLING = new sbsip_inv_state("SBSIP_INV_STATE_CALLING", 1);
    public final static sbsip_inv_state SBSIP_INV_STATE_INCOMING = new sbsip_inv_state("SBSIP_INV_STATE_INCOMING", 2);
    public final static sbsip_inv_state SBSIP_INV_STATE_EARLY = new sbsip_inv_state("SBSIP_INV_STATE_EARLY", 3);
    public final static sbsip_inv_state SBSIP_INV_STATE_CONNECTING = new sbsip_inv_state("SBSIP_INV_STATE_CONNECTING", 4);
    public final static sbsip_inv_state SBSIP_INV_STATE_CONFIRMED = new sbsip_inv_state("SBSIP_INV_STATE_CONFIRMED", 5);
    public final static sbsip_inv_state SBSIP_INV_STATE_DISCONNECTED = new sbsip_inv_state("SBSIP_INV_STATE_DISCONNECTED", 6);

    private static final sbsip_inv_state[] swigValues = { SBSIP_INV_STATE_NULL, SBSIP_INV_STATE_CALLING, SBSIP_INV_STATE_INCOMING, SBSIP_INV_STATE_EARLY, SBSIP_INV_STATE_CONNECTING, SBSIP_INV_STATE_CONFIRMED, SBSIP_INV_STATE_DISCONNECTED };
    private final int swigValue;
    private final String swigName;

    private sbsip_inv_state(String swigName, int swigValue) {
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
    public static sbsip_inv_state swigToEnum(int swigValue) {
        for (sbsip_inv_state value : swigValues) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        throw new IllegalArgumentException("No enum " + sbsip_inv_state.class + " with value " + swigValue);
    }
}
