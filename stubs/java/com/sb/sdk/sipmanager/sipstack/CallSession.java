/*
 * Each session tracks the invite state in one field, state, which makeCall, answer, hangup and the
 * JAIN-SIP handlers (onRequest, onResponse, onTimeout, reached through the Endpoint) read and
 * change while holding the session's monitor. report, reportMedia and end set that field at once,
 * but post the visible copies (shownState, shownCode, shownMedia) and the owner's callback through
 * ep.post, so info() and dump() read only what a callback has already been told. A session is
 * added to the endpoint when its INVITE goes out or arrives, and removed by end or by a refused
 * offer. For a received REFER, a new Call is made whose session points back here through referer;
 * that call's 2xx, or its final failure, reaches the transferor as a NOTIFY from sendReferNotify.
 * negotiate fills codecId, codecPt and remoteDtmfPt from the remote Sdp, and offer and answerTo
 * build the local SDP bodies from those fields and from localHold.
 */
package com.sb.sdk.sipmanager.sipstack;

/*
 * Part of the stand-in for the native SIP library: the INVITE session behind a Call, done for real
 * on JAIN-SIP. INVITE/180/200/ACK, CANCEL, BYE, re-INVITE for hold and resume (sendonly/recvonly
 * SDP), REFER with NOTIFY for transfer, DTMF out of band (SIP INFO application/dtmf-relay), digest
 * auth of the INVITE, and SDP offer/answer for the codec (no real media: the RTP ports are only
 * named). State changes are reported to the bound Call on the endpoint's event thread.
 */

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.address.Address;
import javax.sip.address.URI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.Header;
import javax.sip.header.ReferToHeader;
import javax.sip.header.SubscriptionStateHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.Message;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * <h2>CallSession</h2>
 * <p>One call's SIP dialog and SDP state. The protocol state changes under the session's lock on
 * the caller's or JAIN-SIP's thread; what {@link Call#getInfo()} shows changes on the event
 * thread right before each callback, so a callback sees the state it reports.</p>
 */
class CallSession {

    private static final String TAG = "Call";
    private static final String ALLOW = "INVITE, ACK, CANCEL, BYE, REFER, NOTIFY, INFO, OPTIONS";
    private static final int DTMF_PT = 101;

    final Endpoint ep;
    final Account acc;
    volatile int id;
    volatile Call owner;
    String sipCallId;

    private boolean incoming;
    private sbsip_inv_state state = sbsip_inv_state.SBSIP_INV_STATE_NULL;
    private Request invite;
    private ClientTransaction inviteCt;
    private ServerTransaction inviteSt;
    private Dialog dialog;
    private String localTag;
    private int inviteAuthTries;
    private boolean provisional;
    private boolean cancelPending;
    private int hangupCode;
    private ClientTransaction reinviteCt;
    private boolean pendingHold;
    private CountDownLatch infoLatch;
    CallSession referer;

    // what the callbacks have shown (event thread)
    private volatile sbsip_inv_state shownState = sbsip_inv_state.SBSIP_INV_STATE_NULL;
    private volatile sbsip_status_code shownCode;
    private volatile String shownReason;
    private volatile sbsua_call_media_status shownMedia;

    private volatile String localUri;
    private volatile String remoteUri;
    private volatile String remoteContact;
    private volatile String remoteAgent;
    private volatile long connectTime;
    private volatile long endTime;

    // SDP
    private boolean localHold;
    private String remoteDir = "sendrecv";
    private Sdp remoteOffer;
    private volatile String codecId;
    private int codecPt = -1;
    private int remoteDtmfPt = -1;
    private volatile String peerAddress;
    private volatile int peerPort;
    private final long sdpSessionId = System.currentTimeMillis() & 0xffffffL;
    private int sdpVersion;
    private AudioMedia media;

    CallSession(Endpoint ep, Account acc, int id) {
        this.ep = ep;
        this.acc = acc;
        this.id = id;
    }

    // ================================================================ operations

    synchronized void makeCall(String dst) throws Exception {
        if (state != sbsip_inv_state.SBSIP_INV_STATE_NULL) {
            throw new Exception("call " + id + " already made");
        }
        if (ep == null || !acc.isValid()) {
            throw new Exception("account is not valid");
        }
        Address to = ep.addresses.createAddress(dst.trim());
        URI target = (URI) to.getURI().clone();
        id = ep.newCallId();
        sipCallId = ep.provider().getNewCallId().getCallId();
        localTag = ep.newTag();
        List<ViaHeader> vias = new ArrayList<>();
        vias.add(ep.headers.createViaHeader(Endpoint.HOST, ep.port(), ep.transport(), null));
        Request request = ep.messages.createRequest(target, Request.INVITE,
                ep.headers.createCallIdHeader(sipCallId), ep.headers.createCSeqHeader(1L, Request.INVITE),
                ep.headers.createFromHeader((Address) acc.idAddress().clone(), localTag),
                ep.headers.createToHeader(to, null), vias, ep.headers.createMaxForwardsHeader(70));
        request.addHeader(acc.contact());
        addAllow(request);
        request.addHeader(ep.headers.createHeader("User-Agent", ep.userAgent()));
        setSdp(request, offer());
        incoming = false;
        invite = request;
        localUri = acc.idAddress().toString();
        remoteUri = to.toString();
        remoteContact = remoteUri;
        ep.addSession(this);
        try {
            sendInvite(request);
        } catch (Exception e) {
            ep.removeSession(this);
            throw e;
        }
        report(sbsip_inv_state.SBSIP_INV_STATE_CALLING, 0, null);
    }

    private void sendInvite(Request request) throws Exception {
        ClientTransaction ct = ep.provider().getNewClientTransaction(request);
        inviteCt = ct;
        dialog = ct.getDialog();
        ct.sendRequest();
    }

    synchronized void answer(CallOpParam prm) throws Exception {
        if (!incoming || (state != sbsip_inv_state.SBSIP_INV_STATE_INCOMING
                && state != sbsip_inv_state.SBSIP_INV_STATE_EARLY)) {
            throw new Exception("call " + id + " is not ringing");
        }
        int code = prm != null && prm.getStatusCode() != null ? prm.getStatusCode().swigValue() : Response.OK;
        if (code >= 300) {
            hangup(prm);
            return;
        }
        Response response = ep.messages.createResponse(code, invite);
        ((ToHeader) response.getHeader(ToHeader.NAME)).setTag(localTag);
        response.addHeader(acc.contact());
        if (code < 200) {
            inviteSt.sendResponse(response);
            report(sbsip_inv_state.SBSIP_INV_STATE_EARLY, code, response.getReasonPhrase());
            return;
        }
        addAllow(response);
        response.addHeader(ep.headers.createHeader("User-Agent", ep.userAgent()));
        setSdp(response, remoteOffer != null ? answerTo(remoteOffer) : offer());
        inviteSt.sendResponse(response);
        connectTime = System.currentTimeMillis();
        report(sbsip_inv_state.SBSIP_INV_STATE_CONNECTING, code, response.getReasonPhrase());
        reportMedia();
    }

    /**
     * Ends the call as its state needs: a final response to a ringing incoming call (the given
     * code, else 603), CANCEL of an outgoing call not yet answered, BYE of an established one.
     */
    synchronized void hangup(CallOpParam prm) throws Exception {
        int code = prm != null && prm.getStatusCode() != null ? prm.getStatusCode().swigValue() : 0;
        if (state == sbsip_inv_state.SBSIP_INV_STATE_NULL || state == sbsip_inv_state.SBSIP_INV_STATE_DISCONNECTED) {
            return;
        }
        if (incoming && (state == sbsip_inv_state.SBSIP_INV_STATE_INCOMING
                || state == sbsip_inv_state.SBSIP_INV_STATE_EARLY)) {
            if (code < 300) {
                code = Response.DECLINE;
            }
            Response response = ep.messages.createResponse(code, invite);
            ((ToHeader) response.getHeader(ToHeader.NAME)).setTag(localTag);
            inviteSt.sendResponse(response);
            end(code, response.getReasonPhrase());
        } else if (!incoming && (state == sbsip_inv_state.SBSIP_INV_STATE_CALLING
                || state == sbsip_inv_state.SBSIP_INV_STATE_EARLY)) {
            hangupCode = code;
            if (provisional) {
                sendCancel();
            } else {
                cancelPending = true;
            }
        } else {
            try {
                Request bye = dialog.createRequest(Request.BYE);
                ClientTransaction ct = ep.provider().getNewClientTransaction(bye);
                dialog.sendRequest(ct);
            } finally {
                end(code > 0 ? code : Response.OK, code > 0 ? reasonOf(code) : "Normal call clearing");
            }
        }
    }

    private void sendCancel() throws Exception {
        cancelPending = false;
        Request cancel = inviteCt.createCancel();
        ep.provider().getNewClientTransaction(cancel).sendRequest();
    }

    /**
     * Re-INVITE putting the call on hold (sendonly) or taking it off (sendrecv).
     */
    synchronized void reinvite(boolean hold) throws Exception {
        if (state != sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED && state != sbsip_inv_state.SBSIP_INV_STATE_CONNECTING) {
            throw new Exception("call " + id + " is not established");
        }
        if (reinviteCt != null) {
            throw new Exception("call " + id + " has a re-INVITE pending");
        }
        pendingHold = hold;
        Request request = dialog.createRequest(Request.INVITE);
        request.addHeader(acc.contact());
        request.addHeader(ep.headers.createHeader("User-Agent", ep.userAgent()));
        boolean wasHeld = localHold;
        localHold = hold;
        Sdp sdp = offer();
        localHold = wasHeld;
        setSdp(request, sdp);
        ClientTransaction ct = ep.provider().getNewClientTransaction(request);
        reinviteCt = ct;
        dialog.sendRequest(ct);
    }

    boolean isHeld() {
        return localHold;
    }

    /**
     * Sends each digit as its own INFO (application/dtmf-relay), one after the other on the
     * endpoint's worker thread, each waiting for its answer (2 s at most).
     */
    void dialDtmf(final String digits) throws Exception {
        synchronized (this) {
            if (state != sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED) {
                throw new Exception("call " + id + " is not established");
            }
        }
        ep.worker().execute(new Runnable() {
            @Override
            public void run() {
                for (char digit : digits.toCharArray()) {
                    CountDownLatch latch;
                    synchronized (CallSession.this) {
                        if (state != sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED) {
                            return;
                        }
                        try {
                            Request info = dialog.createRequest(Request.INFO);
                            info.setContent("Signal=" + digit + "\r\nDuration=160\r\n",
                                    ep.headers.createContentTypeHeader("application", "dtmf-relay"));
                            ClientTransaction ct = ep.provider().getNewClientTransaction(info);
                            latch = new CountDownLatch(1);
                            infoLatch = latch;
                            dialog.sendRequest(ct);
                        } catch (Exception e) {
                            ep.log(1, TAG + ": DTMF " + digit + " of call " + id + " not sent: " + e);
                            return;
                        }
                    }
                    try {
                        latch.await(2, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
    }

    /**
     * REFER to the given URI; progress comes back as onCallTransferStatus from the NOTIFYs.
     */
    synchronized void xfer(String dst) throws Exception {
        if (state != sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED) {
            throw new Exception("call " + id + " is not established");
        }
        Request refer = dialog.createRequest(Request.REFER);
        ReferToHeader referTo = ep.headers.createReferToHeader(ep.addresses.createAddress(dst.trim()));
        refer.addHeader(referTo);
        refer.addHeader(acc.contact());
        ClientTransaction ct = ep.provider().getNewClientTransaction(refer);
        dialog.sendRequest(ct);
    }

    // ================================================================ incoming messages

    synchronized void incoming(RequestEvent event) throws Exception {
        Request request = event.getRequest();
        ServerTransaction st = event.getServerTransaction();
        if (st == null) {
            st = ep.provider().getNewServerTransaction(request);
        }
        incoming = true;
        invite = request;
        inviteSt = st;
        dialog = st.getDialog();
        sipCallId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
        localTag = ep.newTag();
        remoteUri = ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().toString();
        ContactHeader contact = (ContactHeader) request.getHeader(ContactHeader.NAME);
        remoteContact = contact != null ? contact.getAddress().toString() : remoteUri;
        localUri = ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().toString();
        remoteAgent = headerValue(request, "User-Agent");
        ep.addSession(this);
        st.sendResponse(ep.messages.createResponse(Response.TRYING, request));
        Sdp offer = Sdp.parse(body(request));
        if (offer != null) {
            if (!negotiate(offer)) {
                Response response = ep.messages.createResponse(Response.NOT_ACCEPTABLE_HERE, request);
                ((ToHeader) response.getHeader(ToHeader.NAME)).setTag(localTag);
                st.sendResponse(response);
                state = sbsip_inv_state.SBSIP_INV_STATE_DISCONNECTED;
                ep.removeSession(this);
                return;
            }
            remoteOffer = offer;
            remoteDir = offer.direction;
        }
        state = sbsip_inv_state.SBSIP_INV_STATE_INCOMING;
        final int callId = id;
        ep.post(new Runnable() {
            @Override
            public void run() {
                shownState = sbsip_inv_state.SBSIP_INV_STATE_INCOMING;
                acc.onIncomingCall(new OnIncomingCallParam(callId));
            }
        });
    }

    void onRequest(RequestEvent event) throws Exception {
        Request request = event.getRequest();
        String method = request.getMethod();
        if (Request.ACK.equals(method)) {
            onAck();
        } else if (Request.INVITE.equals(method)) {
            onReinvite(event);
        } else if (Request.BYE.equals(method)) {
            respond(event, Response.OK);
            synchronized (this) {
                if (state != sbsip_inv_state.SBSIP_INV_STATE_DISCONNECTED) {
                    end(Response.OK, "Normal call clearing");
                }
            }
        } else if (Request.CANCEL.equals(method)) {
            respond(event, Response.OK);
            synchronized (this) {
                if (incoming && (state == sbsip_inv_state.SBSIP_INV_STATE_INCOMING
                        || state == sbsip_inv_state.SBSIP_INV_STATE_EARLY)) {
                    Response response = ep.messages.createResponse(Response.REQUEST_TERMINATED, invite);
                    ((ToHeader) response.getHeader(ToHeader.NAME)).setTag(localTag);
                    inviteSt.sendResponse(response);
                    end(Response.REQUEST_TERMINATED, "Request Terminated");
                }
            }
        } else if (Request.INFO.equals(method)) {
            respond(event, Response.OK);
            String digit = dtmfDigit(request);
            if (digit != null) {
                final String d = digit;
                ep.post(new Runnable() {
                    @Override
                    public void run() {
                        Call call = owner;
                        if (call != null) {
                            call.onDtmfDigit(new OnDtmfDigitParam(d));
                        }
                    }
                });
            }
        } else if (Request.REFER.equals(method)) {
            onRefer(event);
        } else if (Request.NOTIFY.equals(method)) {
            respond(event, Response.OK);
            onNotify(request);
        } else if (Request.OPTIONS.equals(method)) {
            respond(event, Response.OK);
        } else {
            respond(event, Response.NOT_IMPLEMENTED);
        }
    }

    private synchronized void onAck() {
        if (state == sbsip_inv_state.SBSIP_INV_STATE_CONNECTING) {
            report(sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED, Response.OK, "OK");
        }
    }

    private void onReinvite(RequestEvent event) throws Exception {
        Request request = event.getRequest();
        ServerTransaction st = serverTransaction(event);
        synchronized (this) {
            if (reinviteCt != null) {
                send(st, request, ep.messages.createResponse(Response.REQUEST_PENDING, request));
                return;
            }
            Sdp offer = Sdp.parse(body(request));
            if (offer != null) {
                if (!negotiate(offer)) {
                    send(st, request, ep.messages.createResponse(Response.NOT_ACCEPTABLE_HERE, request));
                    return;
                }
                remoteDir = offer.direction;
            }
            Response response = ep.messages.createResponse(Response.OK, request);
            response.addHeader(acc.contact());
            setSdp(response, offer != null ? answerTo(offer) : offer());
            send(st, request, response);
            reportMedia();
        }
    }

    private void onRefer(RequestEvent event) throws Exception {
        Request request = event.getRequest();
        ReferToHeader referTo = (ReferToHeader) request.getHeader(ReferToHeader.NAME);
        if (referTo == null) {
            respond(event, Response.BAD_REQUEST);
            return;
        }
        Response accepted = ep.messages.createResponse(Response.ACCEPTED, request);
        accepted.addHeader(acc.contact());
        send(serverTransaction(event), request, accepted);
        sendReferNotify(Response.TRYING, "Trying");
        final String target = referTo.getAddress().toString();
        ep.post(new Runnable() {
            @Override
            public void run() {
                Call current = owner;
                Call transferCall = current != null ? current.newTransferCall() : new Call(acc, -1);
                transferCall.session().referer = CallSession.this;
                try {
                    transferCall.makeCall(target, new CallOpParam(true));
                } catch (Exception e) {
                    ep.log(1, TAG + ": transfer call to " + target + " failed: " + e);
                    sendReferNotify(Response.SERVICE_UNAVAILABLE, "Service Unavailable");
                }
            }
        });
    }

    /**
     * NOTIFY (Event: refer) with a sipfrag of the transfer call's status; a final status ends
     * the implicit subscription.
     */
    synchronized void sendReferNotify(int code, String reason) {
        if (dialog == null || state == sbsip_inv_state.SBSIP_INV_STATE_DISCONNECTED) {
            return;
        }
        try {
            Request notify = dialog.createRequest(Request.NOTIFY);
            notify.addHeader(ep.headers.createEventHeader("refer"));
            SubscriptionStateHeader subState;
            if (code >= 200) {
                subState = ep.headers.createSubscriptionStateHeader(SubscriptionStateHeader.TERMINATED);
                subState.setReasonCode("noresource");
            } else {
                subState = ep.headers.createSubscriptionStateHeader(SubscriptionStateHeader.ACTIVE);
                subState.setExpires(60);
            }
            notify.addHeader(subState);
            notify.addHeader(acc.contact());
            ContentTypeHeader type = ep.headers.createContentTypeHeader("message", "sipfrag");
            type.setParameter("version", "2.0");
            notify.setContent("SIP/2.0 " + code + " " + reason + "\r\n", type);
            ClientTransaction ct = ep.provider().getNewClientTransaction(notify);
            dialog.sendRequest(ct);
        } catch (Exception e) {
            ep.log(1, TAG + ": NOTIFY of call " + id + " not sent: " + e);
        }
    }

    private void onNotify(Request request) {
        String event = headerValue(request, "Event");
        if (event == null || !event.toLowerCase().startsWith("refer")) {
            return;
        }
        Matcher m = Pattern.compile("SIP/2\\.0\\s+(\\d{3})\\s*([^\\r\\n]*)").matcher(body(request) != null ? body(request) : "");
        if (!m.find()) {
            return;
        }
        final int code = Integer.parseInt(m.group(1));
        final String reason = m.group(2).trim();
        String subState = headerValue(request, "Subscription-State");
        final boolean last = code >= 200 || (subState != null && subState.toLowerCase().startsWith("terminated"));
        ep.post(new Runnable() {
            @Override
            public void run() {
                Call call = owner;
                if (call != null) {
                    call.onCallTransferStatus(new OnCallTransferStatusParam(sbsip_status_code.fromCode(code), reason, last));
                }
            }
        });
    }

    // ================================================================ responses

    void onResponse(ResponseEvent event) throws Exception {
        Response response = event.getResponse();
        String method = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod();
        final int code = response.getStatusCode();
        if (Request.INVITE.equals(method)) {
            ClientTransaction ct = event.getClientTransaction();
            synchronized (this) {
                if (ct != null && ct == reinviteCt) {
                    onReinviteResponse(event);
                } else if (ct == null || ct == inviteCt) {
                    onInviteResponse(event);
                }
            }
        } else if (Request.INFO.equals(method)) {
            CountDownLatch latch = infoLatch;
            if (latch != null && code >= 200) {
                latch.countDown();
            }
        } else if (Request.REFER.equals(method) && code >= 300) {
            final String reason = response.getReasonPhrase();
            ep.post(new Runnable() {
                @Override
                public void run() {
                    Call call = owner;
                    if (call != null) {
                        call.onCallTransferStatus(new OnCallTransferStatusParam(sbsip_status_code.fromCode(code), reason, true));
                    }
                }
            });
        }
    }

    private void onInviteResponse(ResponseEvent event) throws Exception {
        Response response = event.getResponse();
        int code = response.getStatusCode();
        if (event.getClientTransaction() == null || state == sbsip_inv_state.SBSIP_INV_STATE_DISCONNECTED
                || state == sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED) {
            // a repeated 2xx, or an answer after the call ended: acknowledge (and end) it
            if (code >= 200 && code < 300 && event.getDialog() != null && state != sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED) {
                ackAndBye(event.getDialog(), response);
            }
            return;
        }
        if (code < 200) {
            provisional = true;
            if (cancelPending) {
                sendCancel();
                return;
            }
            if (code > Response.TRYING) {
                readRemote(response);
                report(sbsip_inv_state.SBSIP_INV_STATE_EARLY, code, response.getReasonPhrase());
            }
            return;
        }
        if ((code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED) && inviteAuthTries == 0) {
            Header challenge = response.getHeader(code == Response.UNAUTHORIZED ? "WWW-Authenticate" : "Proxy-Authenticate");
            String answer = challenge == null ? null : Endpoint.digest(headerText(challenge), Request.INVITE,
                    invite.getRequestURI().toString(), acc.config().getSipConfig().getAuthCreds(), 1);
            if (answer != null && !cancelPending) {
                inviteAuthTries++;
                Request again = (Request) invite.clone();
                CSeqHeader cseq = (CSeqHeader) again.getHeader(CSeqHeader.NAME);
                cseq.setSeqNumber(cseq.getSeqNumber() + 1);
                again.removeHeader(ViaHeader.NAME);
                again.addHeader(ep.headers.createViaHeader(Endpoint.HOST, ep.port(), ep.transport(), null));
                again.addHeader(ep.headers.createHeader(
                        code == Response.UNAUTHORIZED ? "Authorization" : "Proxy-Authorization", answer));
                invite = again;
                provisional = false;
                sendInvite(again);
                return;
            }
        }
        if (code >= 300) {
            end(code, response.getReasonPhrase());
            return;
        }
        // 2xx
        dialog = event.getDialog() != null ? event.getDialog() : dialog;
        if (cancelPending || state == sbsip_inv_state.SBSIP_INV_STATE_DISCONNECTED) {
            ackAndBye(dialog, response);
            end(hangupCode > 0 ? hangupCode : Response.REQUEST_TERMINATED, "Request Terminated");
            return;
        }
        readRemote(response);
        Sdp answer = Sdp.parse(body(response));
        boolean ok = answer != null && negotiate(answer);
        if (answer != null) {
            remoteDir = answer.direction;
        }
        sendAck(response);
        if (!ok) {
            Request bye = dialog.createRequest(Request.BYE);
            dialog.sendRequest(ep.provider().getNewClientTransaction(bye));
            end(Response.NOT_ACCEPTABLE_HERE, "Not Acceptable Here");
            return;
        }
        connectTime = System.currentTimeMillis();
        report(sbsip_inv_state.SBSIP_INV_STATE_CONNECTING, code, response.getReasonPhrase());
        reportMedia();
        report(sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED, code, response.getReasonPhrase());
        if (referer != null) {
            referer.sendReferNotify(code, response.getReasonPhrase());
        }
    }

    private void onReinviteResponse(ResponseEvent event) throws Exception {
        Response response = event.getResponse();
        int code = response.getStatusCode();
        if (code < 200) {
            return;
        }
        reinviteCt = null;
        if (code >= 300) {
            ep.log(2, TAG + ": re-INVITE of call " + id + " refused: " + code);
            return;
        }
        sendAck(response);
        localHold = pendingHold;
        Sdp answer = Sdp.parse(body(response));
        if (answer != null) {
            negotiate(answer);
            remoteDir = answer.direction;
        }
        reportMedia();
    }

    synchronized void onTimeout(Request request) {
        if (Request.INVITE.equals(request.getMethod())) {
            if (inviteCt != null && request == inviteCt.getRequest()
                    && (state == sbsip_inv_state.SBSIP_INV_STATE_CALLING || state == sbsip_inv_state.SBSIP_INV_STATE_EARLY)) {
                end(Response.REQUEST_TIMEOUT, "Request Timeout");
            } else if (reinviteCt != null && request == reinviteCt.getRequest()) {
                reinviteCt = null;
            }
        } else if (Request.INFO.equals(request.getMethod()) && infoLatch != null) {
            infoLatch.countDown();
        }
    }

    private void sendAck(Response response) throws Exception {
        long cseq = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber();
        Request ack = dialog.createAck(cseq);
        dialog.sendAck(ack);
    }

    private void ackAndBye(Dialog d, Response response) {
        try {
            long cseq = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber();
            d.sendAck(d.createAck(cseq));
            Request bye = d.createRequest(Request.BYE);
            d.sendRequest(ep.provider().getNewClientTransaction(bye));
        } catch (Exception e) {
            ep.log(2, TAG + ": late answer of call " + id + " not ended: " + e);
        }
    }

    private void readRemote(Response response) {
        ContactHeader contact = (ContactHeader) response.getHeader(ContactHeader.NAME);
        if (contact != null) {
            remoteContact = contact.getAddress().toString();
        }
        String agent = headerValue(response, "Server");
        remoteAgent = agent != null ? agent : headerValue(response, "User-Agent");
    }

    // ================================================================ state reporting

    private void report(final sbsip_inv_state newState, int code, final String reason) {
        state = newState;
        final sbsip_status_code status = code > 0 ? sbsip_status_code.fromCode(code) : null;
        ep.post(new Runnable() {
            @Override
            public void run() {
                shownState = newState;
                if (status != null) {
                    shownCode = status;
                    shownReason = reason;
                }
                Call call = owner;
                if (call != null) {
                    call.onCallState(new OnCallStateParam());
                }
            }
        });
    }

    private void reportMedia() {
        final sbsua_call_media_status status;
        if (localHold) {
            status = sbsua_call_media_status.SBSUA_CALL_MEDIA_LOCAL_HOLD;
        } else if ("sendonly".equals(remoteDir) || "inactive".equals(remoteDir)) {
            status = sbsua_call_media_status.SBSUA_CALL_MEDIA_REMOTE_HOLD;
        } else {
            status = sbsua_call_media_status.SBSUA_CALL_MEDIA_ACTIVE;
        }
        ep.post(new Runnable() {
            @Override
            public void run() {
                shownMedia = status;
                Call call = owner;
                if (call != null) {
                    call.onCallMediaState(new OnCallMediaStateParam());
                }
            }
        });
    }

    private void end(int code, String reason) {
        endTime = System.currentTimeMillis();
        report(sbsip_inv_state.SBSIP_INV_STATE_DISCONNECTED, code, reason);
        ep.removeSession(this);
        if (referer != null && code >= 300) {
            referer.sendReferNotify(code, reason);
        }
    }

    // ================================================================ views

    CallInfo info() {
        CallInfo info = new CallInfo();
        info.setId(id);
        info.setAccId(acc.getId());
        info.setCallIdString(sipCallId);
        info.setLocalUri(localUri);
        info.setRemoteUri(remoteUri);
        info.setRemoteContact(remoteContact);
        info.setState(shownState);
        info.setLastStatusCode(shownCode);
        info.setLastReason(shownReason);
        info.setConnectDurationSec(durationMs() / 1000);
        if (shownMedia != null) {
            CallMediaInfo mediaInfo = new CallMediaInfo();
            mediaInfo.setIndex(0);
            mediaInfo.setType(sbmedia_type.SBMEDIA_TYPE_AUDIO);
            mediaInfo.setStatus(shownMedia);
            info.getMedia().add(mediaInfo);
        }
        return info;
    }

    synchronized AudioMedia media() {
        if (media == null) {
            media = new AudioMedia(id + 1);
        }
        return media;
    }

    String codecId() {
        return codecId;
    }

    private long durationMs() {
        if (connectTime == 0) {
            return 0;
        }
        return (endTime != 0 ? endTime : System.currentTimeMillis()) - connectTime;
    }

    /**
     * What the replacement knows of the call, in the layout of the native library's call dump
     * (lines joined by indent + newline): call time, negotiated codec and peer, no encryption,
     * and zero media counters, as no media flows.
     */
    String dump(String indent) {
        long secs = durationMs() / 1000;
        String time = String.format(Locale.US, "%02dh:%02dm:%02ds", secs / 3600, (secs / 60) % 60, secs % 60);
        String codec = codecId != null ? codecId : "none/8000/1";
        String[] parts = codec.split("/");
        String rate = (Integer.parseInt(parts[1]) / 1000) + "kHz";
        String peer = (peerAddress != null ? peerAddress : Endpoint.HOST) + ":" + peerPort;
        String agent = remoteAgent != null && !remoteAgent.trim().isEmpty()
                ? remoteAgent.trim().replace(' ', '_').replace('$', '_') : "unknown";
        String dir = shownMedia == sbsua_call_media_status.SBSUA_CALL_MEDIA_LOCAL_HOLD ? "sendonly"
                : shownMedia == sbsua_call_media_status.SBSUA_CALL_MEDIA_REMOTE_HOLD ? "recvonly" : "sendrecv";
        String[] lines = {
                "Call #" + id + " [" + shownState + "] " + (incoming ? "from " : "to ") + remoteUri,
                "Remote UA: " + agent,
                "  Call time: " + time + ", 1st res in 0 ms, conn in 0ms",
                "  #0 audio " + parts[0] + " @" + rate + ", " + dir + ", peer=" + peer,
                "     SRTP status: Not active Crypto-suite: none",
                "     RX pt=" + Math.max(codecPt, 0) + ", last update:00h:00m:00.000s ago",
                "        rx total 0pkt 0B (0B +IP hdr) @avg=0bps/0bps",
                "        pkt loss=0 (0.0%), discrd=0 (0.0%), dup=0 (0.0%), reord=0 (0.0%)",
                "              (msec)    min     avg     max     last    dev",
                "        loss period:   0.000   0.000   0.000   0.000   0.000",
                "        jitter     :   0.000   0.000   0.000   0.000   0.000",
                "     TX pt=" + Math.max(codecPt, 0) + ", ptime=20, last update:00h:00m:00.000s ago",
                "        tx total 0pkt 0B (0B +IP hdr) @avg=0bps/0bps",
                "        pkt loss=0 (0.0%), dup=0 (0.0%), reorder=0 (0.0%)",
                "              (msec)    min     avg     max     last    dev",
                "        loss period:   0.000   0.000   0.000   0.000   0.000",
                "        jitter     :   0.000   0.000   0.000   0.000   0.000",
                "  RTT msec      :   0.000   0.000   0.000   0.000   0.000",
        };
        StringBuilder sb = new StringBuilder(lines[0]);
        for (int i = 1; i < lines.length; i++) {
            sb.append(indent).append('\n').append(lines[i]);
        }
        return sb.toString();
    }

    // ================================================================ SDP

    /**
     * Our offer: the enabled codecs by priority, then telephone-event.
     */
    private Sdp offer() {
        Sdp sdp = new Sdp();
        for (CodecInfo codec : ep.sortedCodecs()) {
            if (codec.getPriority() > 0) {
                int pt = payloadType(codec.getCodecId());
                sdp.payloads.add(pt);
                sdp.rtpmap.put(pt, rtpmapOf(codec.getCodecId()));
            }
        }
        sdp.payloads.add(DTMF_PT);
        sdp.rtpmap.put(DTMF_PT, "telephone-event/8000");
        sdp.direction = localHold ? "sendonly" : "sendrecv";
        return sdp;
    }

    /**
     * Our answer: the negotiated codec with the offer's payload type, telephone-event if offered,
     * and the direction that fits the offer and our hold state.
     */
    private Sdp answerTo(Sdp offer) {
        Sdp sdp = new Sdp();
        if (codecPt >= 0) {
            sdp.payloads.add(codecPt);
            sdp.rtpmap.put(codecPt, rtpmapOf(codecId));
        }
        if (remoteDtmfPt >= 0) {
            sdp.payloads.add(remoteDtmfPt);
            sdp.rtpmap.put(remoteDtmfPt, "telephone-event/8000");
        }
        String remote = offer.direction;
        if ("inactive".equals(remote)) {
            sdp.direction = "inactive";
        } else if ("sendonly".equals(remote)) {
            sdp.direction = localHold ? "inactive" : "recvonly";
        } else if ("recvonly".equals(remote)) {
            sdp.direction = "sendonly";
        } else {
            sdp.direction = localHold ? "sendonly" : "sendrecv";
        }
        return sdp;
    }

    /**
     * Picks the first payload of the remote SDP that names an enabled codec; false if none.
     */
    private boolean negotiate(Sdp remote) {
        peerAddress = remote.address;
        peerPort = remote.port;
        remoteDtmfPt = -1;
        String chosen = null;
        int chosenPt = -1;
        for (int pt : remote.payloads) {
            String map = remote.rtpmap.get(pt);
            if (map == null) {
                map = STATIC_PT.get(pt);
            }
            if (map == null) {
                continue;
            }
            if (map.toLowerCase().startsWith("telephone-event/")) {
                remoteDtmfPt = pt;
                continue;
            }
            if (chosen == null) {
                for (CodecInfo codec : ep.sortedCodecs()) {
                    if (codec.getPriority() > 0 && sameCodec(rtpmapOf(codec.getCodecId()), map)) {
                        chosen = codec.getCodecId();
                        chosenPt = pt;
                        break;
                    }
                }
            }
        }
        if (chosen == null) {
            return false;
        }
        codecId = chosen;
        codecPt = chosenPt;
        return true;
    }

    private static boolean sameCodec(String a, String b) {
        String[] x = a.split("/");
        String[] y = b.split("/");
        return x[0].equalsIgnoreCase(y[0]) && y.length > 1 && x[1].equals(y[1]);
    }

    private static final Map<Integer, String> STATIC_PT = new HashMap<>();
    private static final Map<String, Integer> CODEC_PT = new HashMap<>();

    static {
        STATIC_PT.put(0, "PCMU/8000");
        STATIC_PT.put(3, "GSM/8000");
        STATIC_PT.put(8, "PCMA/8000");
        STATIC_PT.put(9, "G722/8000");
        STATIC_PT.put(18, "G729/8000");
        CODEC_PT.put("PCMU/8000/1", 0);
        CODEC_PT.put("GSM/8000/1", 3);
        CODEC_PT.put("PCMA/8000/1", 8);
        CODEC_PT.put("G722/16000/1", 9);
        CODEC_PT.put("G729/8000/1", 18);
        CODEC_PT.put("speex/8000/1", 97);
        CODEC_PT.put("speex/16000/1", 98);
        CODEC_PT.put("speex/32000/1", 99);
        CODEC_PT.put("iLBC/8000/1", 102);
        CODEC_PT.put("opus/48000/2", 111);
    }

    private static int payloadType(String codecId) {
        Integer pt = CODEC_PT.get(codecId);
        return pt != null ? pt : 120;
    }

    /**
     * The SDP rtpmap of a codec id: G722 is announced at 8000 Hz, and one channel is left out.
     */
    private static String rtpmapOf(String codecId) {
        String[] parts = codecId.split("/");
        String clock = parts[0].equalsIgnoreCase("G722") ? "8000" : parts[1];
        String map = parts[0] + "/" + clock;
        if (parts.length > 2 && !"1".equals(parts[2])) {
            map += "/" + parts[2];
        }
        return map;
    }

    private void setSdp(Message message, Sdp sdp) throws Exception {
        sdpVersion++;
        String text = sdp.format(sdpSessionId, sdpVersion, 4000 + 2 * Math.max(id, 0));
        message.setContent(text, ep.headers.createContentTypeHeader("application", "sdp"));
    }

    /**
     * A minimal SDP: connection address, the audio port and payloads, rtpmaps and the direction.
     */
    static class Sdp {
        String address;
        int port;
        final List<Integer> payloads = new ArrayList<>();
        final Map<Integer, String> rtpmap = new HashMap<>();
        String direction = "sendrecv";

        static Sdp parse(String text) {
            if (text == null || !text.contains("m=audio")) {
                return null;
            }
            Sdp sdp = new Sdp();
            boolean inAudio = false;
            for (String raw : text.split("\r?\n")) {
                String line = raw.trim();
                if (line.startsWith("m=")) {
                    inAudio = line.startsWith("m=audio");
                    if (inAudio) {
                        String[] f = line.substring(2).split("\\s+");
                        sdp.port = Integer.parseInt(f[1]);
                        for (int i = 3; i < f.length; i++) {
                            sdp.payloads.add(Integer.parseInt(f[i]));
                        }
                    }
                } else if (line.startsWith("c=")) {
                    String[] f = line.substring(2).split("\\s+");
                    sdp.address = f[f.length - 1];
                } else if (line.startsWith("a=rtpmap:") && inAudio) {
                    String[] f = line.substring(9).split("\\s+", 2);
                    sdp.rtpmap.put(Integer.parseInt(f[0]), f[1]);
                } else if (line.equals("a=sendrecv") || line.equals("a=sendonly")
                        || line.equals("a=recvonly") || line.equals("a=inactive")) {
                    sdp.direction = line.substring(2);
                }
            }
            return sdp;
        }

        String format(long sessionId, int version, int localPort) {
            StringBuilder pts = new StringBuilder();
            StringBuilder attrs = new StringBuilder();
            for (int pt : payloads) {
                pts.append(' ').append(pt);
                attrs.append("a=rtpmap:").append(pt).append(' ').append(rtpmap.get(pt)).append("\r\n");
                if (rtpmap.get(pt).startsWith("telephone-event")) {
                    attrs.append("a=fmtp:").append(pt).append(" 0-16\r\n");
                }
            }
            return "v=0\r\n"
                    + "o=- " + sessionId + " " + version + " IN IP4 " + Endpoint.HOST + "\r\n"
                    + "s=sbsip\r\n"
                    + "c=IN IP4 " + Endpoint.HOST + "\r\n"
                    + "t=0 0\r\n"
                    + "m=audio " + localPort + " RTP/AVP" + pts + "\r\n"
                    + attrs
                    + "a=" + direction + "\r\n";
        }
    }

    // ================================================================ helpers

    private ServerTransaction serverTransaction(RequestEvent event) {
        ServerTransaction st = event.getServerTransaction();
        if (st == null) {
            try {
                st = ep.provider().getNewServerTransaction(event.getRequest());
            } catch (Exception e) {
                return null;
            }
        }
        return st;
    }

    private void respond(RequestEvent event, int code) throws Exception {
        send(serverTransaction(event), event.getRequest(), ep.messages.createResponse(code, event.getRequest()));
    }

    private void send(ServerTransaction st, Request request, Response response) throws Exception {
        if (st != null) {
            st.sendResponse(response);
        } else {
            ep.provider().sendResponse(response);
        }
    }

    private void addAllow(Message message) throws Exception {
        for (String method : ALLOW.split(", ")) {
            message.addHeader(ep.headers.createAllowHeader(method));
        }
    }

    private static String body(Message message) {
        byte[] raw = message.getRawContent();
        return raw == null || raw.length == 0 ? null : new String(raw, java.nio.charset.StandardCharsets.UTF_8);
    }

    private static String headerValue(Message message, String name) {
        Header header = message.getHeader(name);
        return header == null ? null : headerText(header);
    }

    private static String headerText(Header header) {
        String text = header.toString().trim();
        int colon = text.indexOf(':');
        return colon >= 0 ? text.substring(colon + 1).trim() : text;
    }

    /**
     * The digit of an INFO: "Signal=5" of application/dtmf-relay, or the body of
     * application/dtmf.
     */
    private static String dtmfDigit(Request request) {
        ContentTypeHeader type = (ContentTypeHeader) request.getHeader(ContentTypeHeader.NAME);
        String text = body(request);
        if (type == null || text == null) {
            return null;
        }
        if ("dtmf-relay".equalsIgnoreCase(type.getContentSubType())) {
            Matcher m = Pattern.compile("(?i)Signal\\s*=\\s*(\\S)").matcher(text);
            return m.find() ? m.group(1).toUpperCase() : null;
        }
        if ("dtmf".equalsIgnoreCase(type.getContentSubType())) {
            String digit = text.trim();
            return digit.isEmpty() ? null : digit.substring(0, 1);
        }
        return null;
    }

    private static String reasonOf(int code) {
        switch (code) {
            case Response.BUSY_HERE:
                return "Busy Here";
            case Response.DECLINE:
                return "Decline";
            case Response.REQUEST_TERMINATED:
                return "Request Terminated";
            default:
                return "Normal call clearing";
        }
    }
}
