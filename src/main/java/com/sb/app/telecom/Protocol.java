/*
 * Holds the fixed strings shared by the telecom code: the phone-account handle id and the
 * broadcast actions used between the service, TelSipManager and TelManager.
 */
package com.sb.app.telecom;

public class Protocol {
    public static final String ID_CALL_PROVIDER = "com.brotecs.android.sip.id.CALL_PROVIDER";
    public static final String INFO_BROADCAST_SIP_TO_TEL = "com.brotecs.android.sip.info.BROADCAST_SIP_TO_TEL";
    public static final String INFO_BROADCAST_TEL_TO_SIP = "com.brotecs.android.sip.info.BROADCAST_TEL_TO_SIP";
    public static final String INFO_BROADCAST_SERVICE_TO_TELSIPMANAGER = "com.brotecs.android.sip.info.BROADCAST_SERVICE_TO_TELSIPMANAGER";
}
