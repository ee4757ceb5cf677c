package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class Call (one call: make, answer, hang up,
 * hold and resume, transfer, DTMF, info, statistics dump, callbacks). The signalling is done for
 * real on JAIN-SIP by the call's CallSession; media is a device (no sound), and ZRTP is a device:
 * the ZRTP members keep a flag and report no secure media.
 */

/**
 * <h2>Call</h2>
 * <p>A call of an {@link Account}. {@code new Call(acc, -1)} is a new outgoing call (its id is
 * given by makeCall); {@code new Call(acc, id)} binds this object to an existing call (an incoming
 * one), and from then on it receives that call's callbacks.</p>
 */
public class Call {

    private final Account account;
    private final CallSession session;
    private boolean zrtpEnabled;

    public Call(Account acc, int callId) {
        account = acc;
        Endpoint ep = acc.endpoint();
        CallSession existing = callId >= 0 && ep != null ? ep.findSession(callId) : null;
        session = existing != null ? existing : new CallSession(ep, acc, callId);
        session.owner = this;
    }

    public int getId() {
        return session.id;
    }

    public CallInfo getInfo() throws Exception {
        return session.info();
    }

    /**
     * The audio port of media index 0 (the call's only media), else null.
     */
    public Media getMedia(long mediaIndex) throws Exception {
        return mediaIndex == 0 ? session.media() : null;
    }

    /**
     * Sends the INVITE to the given URI (for example {@code <sip:1002@127.0.0.1>}).
     */
    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        session.makeCall(dstUri);
    }

    /**
     * Answers a ringing incoming call with the given code: 180 rings, 200 answers, 3xx-6xx refuse.
     */
    public void answer(CallOpParam prm) throws Exception {
        session.answer(prm);
    }

    public void hangup(CallOpParam prm) throws Exception {
        session.hangup(prm);
    }

    /**
     * Transfers the call (REFER) to the given URI.
     */
    public void xfer(String dstUri, CallOpParam prm) throws Exception {
        session.xfer(dstUri);
    }

    /**
     * Puts the call on hold (re-INVITE, sendonly).
     */
    public void setHold(CallOpParam prm) throws Exception {
        session.reinvite(true);
    }

    /**
     * Re-INVITE; with option flag 1 (UNHOLD) it takes the call off hold, otherwise the hold state
     * stays.
     */
    public void reinvite(CallOpParam prm) throws Exception {
        boolean unhold = prm != null && (prm.getOpt().getFlag() & 1) != 0;
        session.reinvite(!unhold && session.isHeld());
    }

    /**
     * Sends the digits out of band, each as a SIP INFO (application/dtmf-relay).
     */
    public void dialDtmf(String digits) throws Exception {
        session.dialDtmf(digits);
    }

    /**
     * The call's statistics as the library dumps them, each line after the first preceded by
     * indent and a newline.
     */
    public String dump(boolean withMedia, String indent) throws Exception {
        return session.dump(indent);
    }

    /**
     * Unbinds this object from its call; an ended call is forgotten.
     */
    public void delete() {
        if (session.owner == this) {
            session.owner = null;
        }
    }

    public void zrtpSASVerified() throws Exception {
    }

    public void zrtpSASRevoked() throws Exception {
    }

    public void zrtpEnable(boolean enable) throws Exception {
        zrtpEnabled = enable;
    }

    public boolean zrtpIsEnable() throws Exception {
        return zrtpEnabled;
    }

    public void zrtpStart() throws Exception {
    }

    public void zrtpStop() throws Exception {
    }

    public ZrtpStateInfo getZrtpStateInfo() throws Exception {
        return new ZrtpStateInfo();
    }

    /**
     * Empty: the media is not secured.
     */
    public String callSecureMediaInfo() throws Exception {
        return "";
    }

    /**
     * The negotiated codec id (for example PCMU/8000/1), or null before the answer.
     */
    public String getCodecId() {
        return session.codecId();
    }

    // ---------------------------------------------------------------- callbacks

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void onCallTransferStatus(OnCallTransferStatusParam prm) {
    }

    public void onZrtpShowSAS(OnZrtpShowSASParam prm) {
    }

    public void onZrtpUpdateTransport(OnZrtpUpdateTransportParam prm) {
    }

    public void onDtmfDigit(OnDtmfDigitParam prm) {
    }

    /**
     * The call object for the new call a REFER received on this call asks for; a subclass may
     * return its own kind.
     */
    protected Call newTransferCall() {
        return new Call(account, -1);
    }

    CallSession session() {
        return session;
    }
}
