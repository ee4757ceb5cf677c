package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class AccountSipConfig (an account's SIP settings (Contact URI parameters and digest credentials)).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>AccountSipConfig</h2>
 * <p>An account's SIP settings (Contact URI parameters and digest credentials).</p>
 */
public class AccountSipConfig {
    private String contactUriParams = "";
    private AuthCredInfoVector authCreds = new AuthCredInfoVector();

    public AccountSipConfig() {
    }

    public String getContactUriParams() {
        return contactUriParams;
    }

    public void setContactUriParams(String contactUriParams) {
        this.contactUriParams = contactUriParams;
    }

    public AuthCredInfoVector getAuthCreds() {
        return authCreds;
    }

    public void setAuthCreds(AuthCredInfoVector authCreds) {
        this.authCreds = authCreds;
    }
}
