package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class AccountNatConfig (an account's NAT settings (rewrites, ICE, TURN); the replacement keeps them only).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>AccountNatConfig</h2>
 * <p>An account's NAT settings (rewrites, ICE, TURN); the replacement keeps them only.</p>
 */
public class AccountNatConfig {
    private int sdpNatRewriteUse;
    private int viaRewriteUse;
    private int contactRewriteUse;
    private boolean iceEnabled;
    private String turnServer;
    private String turnUserName;
    private String turnPassword;
    private int turnPasswordType;
    private boolean turnEnabled;
    private sb_turn_tp_type turnConnType;

    public AccountNatConfig() {
    }

    public int getSdpNatRewriteUse() {
        return sdpNatRewriteUse;
    }

    public void setSdpNatRewriteUse(int sdpNatRewriteUse) {
        this.sdpNatRewriteUse = sdpNatRewriteUse;
    }

    public int getViaRewriteUse() {
        return viaRewriteUse;
    }

    public void setViaRewriteUse(int viaRewriteUse) {
        this.viaRewriteUse = viaRewriteUse;
    }

    public int getContactRewriteUse() {
        return contactRewriteUse;
    }

    public void setContactRewriteUse(int contactRewriteUse) {
        this.contactRewriteUse = contactRewriteUse;
    }

    public boolean getIceEnabled() {
        return iceEnabled;
    }

    public void setIceEnabled(boolean iceEnabled) {
        this.iceEnabled = iceEnabled;
    }

    public String getTurnServer() {
        return turnServer;
    }

    public void setTurnServer(String turnServer) {
        this.turnServer = turnServer;
    }

    public String getTurnUserName() {
        return turnUserName;
    }

    public void setTurnUserName(String turnUserName) {
        this.turnUserName = turnUserName;
    }

    public String getTurnPassword() {
        return turnPassword;
    }

    public void setTurnPassword(String turnPassword) {
        this.turnPassword = turnPassword;
    }

    public int getTurnPasswordType() {
        return turnPasswordType;
    }

    public void setTurnPasswordType(int turnPasswordType) {
        this.turnPasswordType = turnPasswordType;
    }

    public boolean getTurnEnabled() {
        return turnEnabled;
    }

    public void setTurnEnabled(boolean turnEnabled) {
        this.turnEnabled = turnEnabled;
    }

    public sb_turn_tp_type getTurnConnType() {
        return turnConnType;
    }

    public void setTurnConnType(sb_turn_tp_type turnConnType) {
        this.turnConnType = turnConnType;
    }
}
