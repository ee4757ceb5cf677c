package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class ZrtpStateInfo (the ZRTP state of a call (SAS and whether it was verified); ZRTP media is a device here, so it stays empty).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>ZrtpStateInfo</h2>
 * <p>The ZRTP state of a call (SAS and whether it was verified); ZRTP media is a device here, so it stays empty.</p>
 */
public class ZrtpStateInfo {
    private String sas = "";
    private boolean sas_verified;

    public ZrtpStateInfo() {
    }

    public String getSas() {
        return sas;
    }

    public void setSas(String sas) {
        this.sas = sas;
    }

    public boolean getSas_verified() {
        return sas_verified;
    }

    public void setSas_verified(boolean sas_verified) {
        this.sas_verified = sas_verified;
    }
}
