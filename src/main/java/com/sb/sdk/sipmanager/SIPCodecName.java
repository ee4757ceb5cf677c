/*
 * Maps each codec constant to a string of the form encoding name/clock rate/channel count, which
 * getCodecName returns; UNKNOWN carries a bare placeholder string instead.
 */
package com.sb.sdk.sipmanager;

@SuppressWarnings("unused")
public enum SIPCodecName {
    UNKNOWN("unknown"),
    iSVC("iSVC/8000/1"),
    OPUS("opus/48000/2"),
    GSM("GSM/8000/1"),
    G711u("PCMU/8000/1"),
    G711a("PCMA/8000/1"),
    SPEEX8000("speex/8000/1"),
    SPEEX16000("speex/16000/1"),
    SPEEX32000("speex/32000/1"),
    G729("G729/8000/1"),
    iLBC("iLBC/8000/1"),
    G722("G722/16000/1");

    private String strValue;

    SIPCodecName(String value) {
        strValue = value;
    }

    public String getCodecName() {
        return strValue;
    }
}
