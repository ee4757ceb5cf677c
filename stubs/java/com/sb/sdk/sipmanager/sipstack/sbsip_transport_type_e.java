package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's binding enum sbsip_transport_type_e (the native library's SIP transport types).
 * A SWIG-style type-safe enum, shaped like the project's own sbmedia_type.
 */

/**
 * <h2>sbsip_transport_type_e</h2>
 * <p>Type-safe constants of the native library's SIP transport types; {@link #swigValue()} gives the native value.</p>
 */
public final class sbsip_transport_type_e {
    public final static sbsip_transport_type_e SBSIP_TRANSPORT_UNSPECIFIED = new sbsip_transport_type_e("SBSIP_TRANSPORT_UNSPECIFIED", 0);
    public final static sbsip_transport_type_e SBSIP_TRANSPORT_UDP = new sbsip_transport_type_e("SBSIP_TRANSPORT_UDP", 1);
    public final static sbsip_transport_type_e SBSIP_TRANSPORT_TCP = new sbsip_transport_type_e("SBSIP_TRANSPORT_TCP", 2);
    public final static sbsip_transport_type_e SBSIP_TRANSPORT_TLS = new sbsip_transport_type_e("SBSIP_TRANSPORT_TLS", 3);

    private static final sbsip_transport_type_e[] swigValues = { SBSIP_TRANSPORT_UNSPECIFIED, SBSIP_TRANSPORT_UDP, SBSIP_TRANSPORT_TCP, SBSIP_TRANSPORT_TLS };
    private final int swigValue;
    private final String swigName;

    private sbsip_transport_type_e(String swigName, int swigValue) {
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
    public static sbsip_transport_type_e swigToEnum(int swigValue) {
        for (sbsip_transport_type_e value : swigValues) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        throw new IllegalArgumentException("No enum " + sbsip_transport_type_e.class + " with value " + swigValue);
    }
}
