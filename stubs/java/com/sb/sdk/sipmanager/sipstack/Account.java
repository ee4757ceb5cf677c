package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class Account (a SIP account: registration
 * with digest auth and refresh, default account, incoming calls). The REGISTER transactions are
 * done for real on JAIN-SIP through the account's Endpoint; callbacks (onRegStarted, onRegState,
 * onIncomingCall) come on the endpoint's event thread. ZRTP settings are kept only.
 */

import java.util.ListIterator;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.sip.ClientTransaction;
import javax.sip.ResponseEvent;
import javax.sip.address.Address;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.ContactHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.Header;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * <h2>Account</h2>
 * <p>A SIP account on an {@link Endpoint}: its id URI and credentials, REGISTER with digest auth,
 * refresh before expiry and unregister, and the account callbacks.</p>
 */
public class Account {

    private static final String TAG = "Account";
    /** Seconds before expiry at which a registration is refreshed. */
    private static final int REFRESH_MARGIN = 5;
    /**
     * SIP timer T1 of REGISTER transactions in ms (500 as in SIP, so an unanswered REGISTER
     * gives 408 after 64 * T1 = 32 s); the system property sbsip.register.t1 sets it shorter
     * for tests.
     */
    private static final int REGISTER_T1_MS = Integer.getInteger("sbsip.register.t1", 500);

    private Endpoint ep;
    private int id = -1;
    private boolean valid;
    private AccountConfig cfg;
    private Address idAddress;
    private String user;
    private boolean zrtpUse;
    private String zidFileName;

    private final String regCallId = Long.toHexString(System.nanoTime()) + "-" + System.identityHashCode(this) + "@sbsip";
    private long regCseq;
    private String regFromTag;
    private boolean regWanted;
    private boolean registered;
    /** An unregister sent by shutdown and not yet answered: its challenge is still answered. */
    private volatile boolean leaving;
    private int regAuthTries;
    private ClientTransaction regCt;
    private ScheduledFuture<?> refresh;

    public Account() {
    }

    /**
     * Creates the account on the library's endpoint; makeDefault makes it the default account.
     */
    public void create(AccountConfig cfg, boolean makeDefault) throws Exception {
        Endpoint endpoint = Endpoint.instance();
        if (endpoint == null) {
            throw new Exception("library not created");
        }
        create(endpoint, cfg, makeDefault);
    }

    /**
     * Creates the account on the given endpoint (the test peer's).
     */
    public void create(Endpoint endpoint, AccountConfig cfg, boolean makeDefault) throws Exception {
        Address address = endpoint.addresses.createAddress(cfg.getIdUri());
        synchronized (this) {
            this.ep = endpoint;
            this.cfg = cfg;
            this.idAddress = address;
            URI uri = address.getURI();
            this.user = uri instanceof SipURI ? ((SipURI) uri).getUser() : null;
            this.regFromTag = endpoint.newTag();
            this.id = endpoint.addAccount(this);
            this.valid = true;
        }
        if (makeDefault) {
            setDefault();
        }
        if (cfg.getRegConfig().getRegisterOnAdd()) {
            setRegistration(true);
        }
    }

    /**
     * Unregisters (without callbacks) when registered, and removes the account; the endpoint lets
     * it go once the server has answered the unregister.
     */
    public void delete() throws Exception {
        if (ep == null) {
            return;
        }
        shutdown();
        ep.removeAccount(this);
    }

    synchronized void shutdown() {
        boolean wasRegistered = registered;
        valid = false;
        regWanted = false;
        registered = false;
        regAuthTries = 0;
        cancelTimers();
        if (wasRegistered) {
            try {
                sendRegister(0, null);
                leaving = true;
            } catch (Exception e) {
                ep.log(2, TAG + ": unregister of account " + id + " failed: " + e);
            }
        }
    }

    /**
     * Sends REGISTER (true) or an unregistering REGISTER with expiry 0 (false); onRegStarted
     * comes first, then onRegState with the server's answer.
     */
    public void setRegistration(final boolean renew) throws Exception {
        if (!valid) {
            throw new Exception("account is not valid");
        }
        synchronized (this) {
            regWanted = renew;
            cancelTimers();
            ep.post(new Runnable() {
                @Override
                public void run() {
                    onRegStarted(new OnRegStartedParam(renew));
                }
            });
            regAuthTries = 0;
            try {
                sendRegister(renew ? (int) cfg.getRegConfig().getTimeoutSec() : 0, null);
            } catch (Exception e) {
                ep.log(1, TAG + ": REGISTER of account " + id + " not sent: " + e);
                failure(Response.SERVICE_UNAVAILABLE, "Service Unavailable");
            }
        }
    }

    public void setDefault() throws Exception {
        if (!valid) {
            throw new Exception("account is not valid");
        }
        ep.setDefaultAccountId(id);
    }

    public int getId() {
        return id;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isDefault() {
        return valid && ep.getDefaultAccountId() == id;
    }

    public void setZrtpUse(boolean zrtpUse) {
        this.zrtpUse = zrtpUse;
    }

    public void setZidFileName(String zidFileName) {
        this.zidFileName = zidFileName;
    }

    // ---------------------------------------------------------------- callbacks

    public void onRegStarted(OnRegStartedParam prm) {
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    // ---------------------------------------------------------------- package internals

    Endpoint endpoint() {
        return ep;
    }

    AccountConfig config() {
        return cfg;
    }

    Address idAddress() {
        return idAddress;
    }

    String user() {
        return user;
    }

    String regCallId() {
        return regCallId;
    }

    /**
     * The Contact of this account: its user at the endpoint's address, with the configured
     * Contact URI parameters.
     */
    ContactHeader contact() throws Exception {
        String params = cfg.getSipConfig().getContactUriParams();
        String uri = "sip:" + (user != null ? user + "@" : "") + Endpoint.HOST + ":" + ep.port()
                + ";transport=" + ep.transport().toLowerCase() + (params != null ? params : "");
        return ep.headers.createContactHeader(ep.addresses.createAddress("<" + uri + ">"));
    }

    private void sendRegister(int expires, String[] authorization) throws Exception {
        URI registrar = ep.addresses.createURI(cfg.getRegConfig().getRegistrarUri());
        Address to = (Address) idAddress.clone();
        java.util.ArrayList<ViaHeader> vias = new java.util.ArrayList<>();
        vias.add(ep.headers.createViaHeader(Endpoint.HOST, ep.port(), ep.transport(), null));
        Request request = ep.messages.createRequest(registrar, Request.REGISTER,
                ep.headers.createCallIdHeader(regCallId),
                ep.headers.createCSeqHeader(++regCseq, Request.REGISTER),
                ep.headers.createFromHeader((Address) idAddress.clone(), regFromTag),
                ep.headers.createToHeader(to, null), vias, ep.headers.createMaxForwardsHeader(70));
        ContactHeader contact = contact();
        request.addHeader(contact);
        request.addHeader(ep.headers.createExpiresHeader(expires));
        request.addHeader(ep.headers.createHeader("User-Agent", ep.userAgent()));
        for (SipHeader header : cfg.getRegConfig().getHeaders()) {
            String value = header.getHValue() != null ? header.getHValue() : "";
            try {
                request.addHeader(ep.headers.createHeader(header.getHName(), value));
            } catch (Exception e) {
                ep.log(2, TAG + ": header " + header.getHName() + " left out: " + e);
            }
        }
        if (authorization != null) {
            request.addHeader(ep.headers.createHeader(authorization[0], authorization[1]));
        }
        ClientTransaction ct = ep.provider().getNewClientTransaction(request);
        if (REGISTER_T1_MS != 500) {
            ct.setRetransmitTimer(REGISTER_T1_MS);
        }
        regCt = ct;
        ct.sendRequest();
    }

    void onRegResponse(ResponseEvent event) {
        Response response = event.getResponse();
        int code = response.getStatusCode();
        if (code < 200) {
            return;
        }
        synchronized (this) {
            if (event.getClientTransaction() != regCt || !(valid || leaving)) {
                return;
            }
            if ((code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED) && regAuthTries == 0) {
                String headerName = code == Response.UNAUTHORIZED ? WWWAuthenticateHeader.NAME : "Proxy-Authenticate";
                Header challenge = response.getHeader(headerName);
                String answer = challenge == null ? null : Endpoint.digest(value(challenge), Request.REGISTER,
                        cfg.getRegConfig().getRegistrarUri(), cfg.getSipConfig().getAuthCreds(), 1);
                if (answer != null) {
                    regAuthTries++;
                    String authName = code == Response.UNAUTHORIZED ? "Authorization" : "Proxy-Authorization";
                    Request sent = event.getClientTransaction().getRequest();
                    int expires = ((ExpiresHeader) sent.getHeader(ExpiresHeader.NAME)).getExpires();
                    try {
                        sendRegister(expires, new String[]{authName, answer});
                        return;
                    } catch (Exception e) {
                        ep.log(1, TAG + ": REGISTER of account " + id + " not sent: " + e);
                        if (valid) {
                            failure(Response.SERVICE_UNAVAILABLE, "Service Unavailable");
                            return;
                        }
                    }
                }
            }
            regAuthTries = 0;
            if (!valid) {
                left();
                return;
            }
            if (code >= 300) {
                failure(code, response.getReasonPhrase());
                return;
            }
            final int expires = regWanted ? grantedExpiry(response) : 0;
            registered = regWanted && expires > 0;
            cancelTimers();
            if (registered) {
                refresh = ep.worker().schedule(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                }, Math.max(1, expires - REFRESH_MARGIN), TimeUnit.SECONDS);
            }
            final String reason = response.getReasonPhrase();
            ep.post(new Runnable() {
                @Override
                public void run() {
                    onRegState(new OnRegStateParam(sbsip_status_code.fromCode(Response.OK), reason, expires));
                }
            });
        }
    }

    private static String value(Header header) {
        String text = header.toString().trim();
        int colon = text.indexOf(':');
        return colon >= 0 ? text.substring(colon + 1).trim() : text;
    }

    /**
     * The expiry the server granted for this account's Contact, else the Expires header, else
     * the one asked for.
     */
    private int grantedExpiry(Response response) {
        try {
            String own = contact().getAddress().getURI().toString();
            ListIterator<?> contacts = response.getHeaders(ContactHeader.NAME);
            while (contacts.hasNext()) {
                ContactHeader contact = (ContactHeader) contacts.next();
                if (contact.getAddress().getURI().toString().equalsIgnoreCase(own) && contact.getExpires() >= 0) {
                    return contact.getExpires();
                }
            }
        } catch (Exception e) {
            ep.log(2, TAG + ": contact expiry not read: " + e);
        }
        ExpiresHeader expires = (ExpiresHeader) response.getHeader(ExpiresHeader.NAME);
        if (expires != null) {
            return expires.getExpires();
        }
        return (int) cfg.getRegConfig().getTimeoutSec();
    }

    private void refresh() {
        synchronized (this) {
            if (!valid || !regWanted) {
                return;
            }
            regAuthTries = 0;
            try {
                sendRegister((int) cfg.getRegConfig().getTimeoutSec(), null);
            } catch (Exception e) {
                ep.log(1, TAG + ": REGISTER refresh of account " + id + " not sent: " + e);
                failure(Response.SERVICE_UNAVAILABLE, "Service Unavailable");
            }
        }
    }

    /**
     * A REGISTER transaction timed out or could not be sent.
     */
    synchronized void onRegFailure(int code, String reason) {
        if (valid) {
            failure(code, reason);
        } else if (leaving) {
            left();
        }
    }

    /**
     * The unregister of a removed account is over: the endpoint lets the account go.
     */
    private void left() {
        leaving = false;
        ep.leftAccount(this);
    }

    boolean isLeaving() {
        return leaving;
    }

    private void failure(int code, final String reason) {
        registered = false;
        regAuthTries = 0;
        cancelTimers();
        final sbsip_status_code status = sbsip_status_code.fromCode(code);
        ep.post(new Runnable() {
            @Override
            public void run() {
                onRegState(new OnRegStateParam(status, reason, 0));
            }
        });
    }

    private void cancelTimers() {
        if (refresh != null) {
            refresh.cancel(false);
            refresh = null;
        }
    }
}
