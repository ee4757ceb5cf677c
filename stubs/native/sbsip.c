/*
 * Stand-in for the native SIP library (libsbsip.so) that SbSIP.loadLibrary() loads with
 * System.loadLibrary("sbsip"). It is empty: the Java binding replacement in stubs/java
 * (com.sb.sdk.sipmanager.sipstack) does the SIP signalling on JAIN-SIP, so nothing is called here.
 */
int sbsip_stand_in = 1;
