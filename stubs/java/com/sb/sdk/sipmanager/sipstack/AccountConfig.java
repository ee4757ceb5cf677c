package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class AccountConfig (an account's configuration: its id URI and the registration, NAT, media and SIP settings).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>AccountConfig</h2>
 * <p>An account's configuration: its id URI and the registration, NAT, media and SIP settings.</p>
 */
public class AccountConfig {
    private String idUri;
    private AccountRegConfig regConfig = new AccountRegConfig();
    private AccountNatConfig natConfig = new AccountNatConfig();
    private AccountMediaConfig mediaConfig = new AccountMediaConfig();
    private AccountSipConfig sipConfig = new AccountSipConfig();

    public AccountConfig() {
    }

    public String getIdUri() {
        return idUri;
    }

    public void setIdUri(String idUri) {
        this.idUri = idUri;
    }

    public AccountRegConfig getRegConfig() {
        return regConfig;
    }

    public void setRegConfig(AccountRegConfig regConfig) {
        this.regConfig = regConfig;
    }

    public AccountNatConfig getNatConfig() {
        return natConfig;
    }

    public void setNatConfig(AccountNatConfig natConfig) {
        this.natConfig = natConfig;
    }

    public AccountMediaConfig getMediaConfig() {
        return mediaConfig;
    }

    public void setMediaConfig(AccountMediaConfig mediaConfig) {
        this.mediaConfig = mediaConfig;
    }

    public AccountSipConfig getSipConfig() {
        return sipConfig;
    }

    public void setSipConfig(AccountSipConfig sipConfig) {
        this.sipConfig = sipConfig;
    }
}
