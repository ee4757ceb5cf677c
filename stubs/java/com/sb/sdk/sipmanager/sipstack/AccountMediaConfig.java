package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class AccountMediaConfig (an account's media settings (media transport, codec lock, SRTP); the replacement keeps them only).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>AccountMediaConfig</h2>
 * <p>An account's media settings (media transport, codec lock, SRTP); the replacement keeps them only.</p>
 */
public class AccountMediaConfig {
    private TransportConfig transportConfig = new TransportConfig();
    private boolean lockCodecEnabled;
    private sbmedia_srtp_use srtpUse = sbmedia_srtp_use.SBMEDIA_SRTP_DISABLED;
    private int srtpSecureSignaling;

    public AccountMediaConfig() {
    }

    public TransportConfig getTransportConfig() {
        return transportConfig;
    }

    public void setTransportConfig(TransportConfig transportConfig) {
        this.transportConfig = transportConfig;
    }

    public boolean getLockCodecEnabled() {
        return lockCodecEnabled;
    }

    public void setLockCodecEnabled(boolean lockCodecEnabled) {
        this.lockCodecEnabled = lockCodecEnabled;
    }

    public sbmedia_srtp_use getSrtpUse() {
        return srtpUse;
    }

    public void setSrtpUse(sbmedia_srtp_use srtpUse) {
        this.srtpUse = srtpUse;
    }

    public int getSrtpSecureSignaling() {
        return srtpSecureSignaling;
    }

    public void setSrtpSecureSignaling(int srtpSecureSignaling) {
        this.srtpSecureSignaling = srtpSecureSignaling;
    }
}
