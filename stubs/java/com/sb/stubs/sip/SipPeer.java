package com.sb.stubs.sip;

/*
 * Stand-in for a far-end SIP phone, for tests to drive: it registers one extension at the local
 * SIP server (Kamailio, stubs/kamailio) and answers, rings, refuses or calls in, holds, transfers,
 * sends DTMF, and records the DTMF digits it receives. It runs on the same replacement of the
 * native SIP library (com.sb.sdk.sipmanager.sipstack, on JAIN-SIP) with its own Endpoint, so it
 * can live in the test's JVM next to the app's engine.
 */

import com.sb.sdk.sipmanager.sipstack.Account;
import com.sb.sdk.sipmanager.sipstack.AccountConfig;
import com.sb.sdk.sipmanager.sipstack.AuthCredInfo;
import com.sb.sdk.sipmanager.sipstack.Call;
import com.sb.sdk.sipmanager.sipstack.CallInfo;
import com.sb.sdk.sipmanager.sipstack.CallOpParam;
import com.sb.sdk.sipmanager.sipstack.Endpoint;
import com.sb.sdk.sipmanager.sipstack.EpConfig;
import com.sb.sdk.sipmanager.sipstack.OnCallMediaStateParam;
import com.sb.sdk.sipmanager.sipstack.OnCallStateParam;
import com.sb.sdk.sipmanager.sipstack.OnCallTransferStatusParam;
import com.sb.sdk.sipmanager.sipstack.OnDtmfDigitParam;
import com.sb.sdk.sipmanager.sipstack.OnIncomingCallParam;
import com.sb.sdk.sipmanager.sipstack.OnRegStateParam;
import com.sb.sdk.sipmanager.sipstack.TransportConfig;
import com.sb.sdk.sipmanager.sipstack.sbsip_inv_state;
import com.sb.sdk.sipmanager.sipstack.sbsip_status_code;
import com.sb.sdk.sipmanager.sipstack.sbsip_transport_type_e;
import com.sb.sdk.sipmanager.sipstack.sbsua_call_media_status;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <h2>SipPeer</h2>
 * <p>A far-end phone with one extension. {@link #start(long)} registers it; what it does with an
 * incoming call is its {@link Mode}: ANSWER (rings, then answers after the answer delay), RING
 * (rings until told otherwise) or REFUSE (486 Busy Here). It can call in ({@link #call(String)}),
 * answer, hang up, hold, resume, transfer and send DTMF on its current call, and it records the
 * DTMF digits, transfer results and call states it sees; the wait* methods poll for them.</p>
 */
public class SipPeer {

    /** What the peer does with an incoming call. */
    public enum Mode {
        ANSWER,
        RING,
        REFUSE
    }

    private static final long POLL_MS = 20;

    private final String extension;
    private final String password;
    private final String domain;
    private final StringBuffer digits = new StringBuffer();
    private final StringBuffer transferCodes = new StringBuffer();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    private Endpoint endpoint;
    private PeerAccount account;
    private volatile Mode mode = Mode.ANSWER;
    private volatile long ringDelayMs = 100;
    private volatile long answerDelayMs = 300;
    private volatile PeerCall current;
    private volatile sbsip_status_code regCode;
    private volatile int incomingCount;

    /**
     * A peer for the extension at the local server 127.0.0.1.
     */
    public SipPeer(String extension, String password) {
        this(extension, password, "127.0.0.1");
    }

    public SipPeer(String extension, String password, String domain) {
        this.extension = extension;
        this.password = password;
        this.domain = domain;
    }

    /**
     * Opens the peer's SIP transport (a free UDP port on 127.0.0.1) and registers the extension.
     *
     * @return true when the server answered the REGISTER with 200 within the time
     */
    public boolean start(long timeoutMs) throws Exception {
        endpoint = new Endpoint();
        EpConfig epConfig = new EpConfig();
        epConfig.getUaConfig().setUserAgent("SipPeer-" + extension);
        endpoint.libInit(epConfig);
        endpoint.transportCreate(sbsip_transport_type_e.SBSIP_TRANSPORT_UDP, new TransportConfig());
        endpoint.libStart();
        AccountConfig cfg = new AccountConfig();
        cfg.setIdUri("<sip:" + extension + "@" + domain + ">");
        cfg.getRegConfig().setRegistrarUri("sip:" + domain);
        cfg.getRegConfig().setRegisterOnAdd(true);
        cfg.getSipConfig().getAuthCreds().add(new AuthCredInfo("Digest", "*", extension, 0, password));
        account = new PeerAccount();
        account.create(endpoint, cfg, true);
        long end = System.currentTimeMillis() + timeoutMs;
        while (regCode == null && System.currentTimeMillis() < end) {
            Thread.sleep(POLL_MS);
        }
        return regCode == sbsip_status_code.SBSIP_SC_OK;
    }

    /**
     * Hangs up, unregisters and closes the peer.
     */
    public void stop() {
        timer.shutdownNow();
        if (endpoint != null) {
            try {
                endpoint.libDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            endpoint.delete();
            endpoint = null;
        }
    }

    public String getExtension() {
        return extension;
    }

    /**
     * The status of the last REGISTER answer (null before any).
     */
    public sbsip_status_code getRegistrationCode() {
        return regCode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Time from an incoming INVITE to the peer's 180 (100 ms by default).
     */
    public void setRingDelayMs(long ringDelayMs) {
        this.ringDelayMs = ringDelayMs;
    }

    /**
     * Time from ringing to answering in ANSWER mode (300 ms by default).
     */
    public void setAnswerDelayMs(long answerDelayMs) {
        this.answerDelayMs = answerDelayMs;
    }

    /**
     * Calls the extension at the peer's domain; the call becomes the current one.
     */
    public void call(String toExtension) throws Exception {
        PeerCall call = new PeerCall(account, -1);
        current = call;
        call.makeCall("<sip:" + toExtension + "@" + domain + ">", new CallOpParam(true));
    }

    /**
     * Answers the current (ringing) call.
     */
    public void answer() throws Exception {
        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(sbsip_status_code.SBSIP_SC_OK);
        call().answer(prm);
    }

    public void hangup() throws Exception {
        call().hangup(new CallOpParam());
    }

    public void hold() throws Exception {
        call().setHold(new CallOpParam(true));
    }

    public void unhold() throws Exception {
        CallOpParam prm = new CallOpParam(true);
        prm.getOpt().setFlag(1);
        call().reinvite(prm);
    }

    /**
     * Transfers the current call (REFER) to the extension; results: {@link #getTransferCodes()}.
     */
    public void transfer(String toExtension) throws Exception {
        call().xfer("<sip:" + toExtension + "@" + domain + ">", new CallOpParam());
    }

    public void sendDtmf(String dtmf) throws Exception {
        call().dialDtmf(dtmf);
    }

    private PeerCall call() throws Exception {
        PeerCall call = current;
        if (call == null) {
            throw new Exception("no call");
        }
        return call;
    }

    /**
     * The state of the current call, or null when there has been none.
     */
    public sbsip_inv_state getState() {
        CallInfo info = info();
        return info == null ? null : info.getState();
    }

    /**
     * The media status of the current call (null before its media is up).
     */
    public sbsua_call_media_status getMediaStatus() {
        CallInfo info = info();
        return info == null || info.getMedia().isEmpty() ? null : info.getMedia().get(0).getStatus();
    }

    /**
     * The last status code of the current call (for example 487 after a CANCEL).
     */
    public sbsip_status_code getLastStatusCode() {
        CallInfo info = info();
        return info == null ? null : info.getLastStatusCode();
    }

    /**
     * The remote URI of the current call (the caller's for an incoming call).
     */
    public String getRemoteUri() {
        CallInfo info = info();
        return info == null ? null : info.getRemoteUri();
    }

    /**
     * The codec id the current call negotiated (for example PCMU/8000/1).
     */
    public String getCodec() {
        PeerCall call = current;
        return call == null ? null : call.getCodecId();
    }

    private CallInfo info() {
        PeerCall call = current;
        try {
            return call == null ? null : call.getInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public int getIncomingCount() {
        return incomingCount;
    }

    /**
     * The DTMF digits received so far (INFO application/dtmf-relay), in order.
     */
    public String getDigits() {
        return digits.toString();
    }

    public void clearDigits() {
        digits.setLength(0);
    }

    /**
     * The transfer status codes (from the NOTIFYs) of the peer's own transfers, space separated.
     */
    public String getTransferCodes() {
        return transferCodes.toString().trim();
    }

    public boolean waitForState(sbsip_inv_state state, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (getState() != state && System.currentTimeMillis() < end) {
            Thread.sleep(POLL_MS);
        }
        return getState() == state;
    }

    public boolean waitForMediaStatus(sbsua_call_media_status status, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (getMediaStatus() != status && System.currentTimeMillis() < end) {
            Thread.sleep(POLL_MS);
        }
        return getMediaStatus() == status;
    }

    public boolean waitForDigits(String expected, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!getDigits().equals(expected) && System.currentTimeMillis() < end) {
            Thread.sleep(POLL_MS);
        }
        return getDigits().equals(expected);
    }

    public boolean waitForIncoming(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (incomingCount < count && System.currentTimeMillis() < end) {
            Thread.sleep(POLL_MS);
        }
        return incomingCount >= count;
    }

    private void onIncoming(final PeerCall call) {
        incomingCount++;
        current = call;
        if (mode == Mode.REFUSE) {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(sbsip_status_code.SBSIP_SC_BUSY_HERE);
            try {
                call.hangup(prm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final Mode answerMode = mode;
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    CallOpParam ring = new CallOpParam();
                    ring.setStatusCode(sbsip_status_code.SBSIP_SC_RINGING);
                    call.answer(ring);
                } catch (Exception e) {
                    return;
                }
                if (answerMode == Mode.ANSWER) {
                    timer.schedule(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CallOpParam ok = new CallOpParam();
                                ok.setStatusCode(sbsip_status_code.SBSIP_SC_OK);
                                call.answer(ok);
                            } catch (Exception e) {
                                // the caller gave up first
                            }
                        }
                    }, answerDelayMs, TimeUnit.MILLISECONDS);
                }
            }
        }, ringDelayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * <h2>PeerAccount</h2>
     * <p>The peer's account: records the registration result and takes incoming calls.</p>
     */
    private class PeerAccount extends Account {

        @Override
        public void onRegState(OnRegStateParam prm) {
            regCode = prm.getCode();
        }

        @Override
        public void onIncomingCall(OnIncomingCallParam prm) {
            onIncoming(new PeerCall(this, prm.getCallId()));
        }
    }

    /**
     * <h2>PeerCall</h2>
     * <p>A call of the peer: records DTMF digits and transfer results; a transferred call
     * becomes the current call.</p>
     */
    private class PeerCall extends Call {

        PeerCall(Account acc, int callId) {
            super(acc, callId);
        }

        @Override
        public void onCallState(OnCallStateParam prm) {
        }

        @Override
        public void onCallMediaState(OnCallMediaStateParam prm) {
        }

        @Override
        public void onDtmfDigit(OnDtmfDigitParam prm) {
            digits.append(prm.getDigit());
        }

        @Override
        public void onCallTransferStatus(OnCallTransferStatusParam prm) {
            transferCodes.append(prm.getStatusCode().swigValue()).append(' ');
        }

        @Override
        protected Call newTransferCall() {
            PeerCall call = new PeerCall(account, -1);
            current = call;
            return call;
        }
    }
}
