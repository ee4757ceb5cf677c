package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class Endpoint (the library instance:
 * create/init/start/destroy, transports, codecs, audio devices, hang up all calls). The SIP
 * signalling is done for real by handing on to JAIN-SIP (javax.sip:jain-sip-ri); audio devices and
 * media are a device: plain ports that carry no sound.
 *
 * The endpoint made by libCreate is the library's one endpoint ({@link #instance()}), which
 * Account.create uses. Another endpoint (the test peer's) is used through libInit,
 * transportCreate, libStart and Account.create(Endpoint, ...), without libCreate.
 *
 * Callbacks (Account, Call, Endpoint on* methods) are delivered in order on the endpoint's own
 * event thread ("sbsip-events-N"), as the native library's worker thread would deliver them.
 */

import gov.nist.core.CommonLogger;
import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * <h2>Endpoint</h2>
 * <p>The SIP library instance on JAIN-SIP: one SIP stack with its transports (bound to
 * 127.0.0.1), the codec table used for SDP offer/answer, the accounts and calls, the event thread
 * delivering callbacks, and the (soundless) audio devices.</p>
 */
public class Endpoint implements SipListener {

    private static final String TAG = "Endpoint";
    private static final AtomicInteger ENDPOINTS = new AtomicInteger();
    private static volatile Endpoint instance;

    /** Address the transports bind to and put in Via, Contact and SDP. */
    static final String HOST = "127.0.0.1";

    private final int number = ENDPOINTS.incrementAndGet();
    private final Random random = new Random();
    private final Map<Integer, ListeningPoint> transports = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    /** Removed accounts whose unregister is not answered yet: its responses still reach them. */
    private final List<Account> leaving = new ArrayList<>();
    private final Map<String, CallSession> sessions = new ConcurrentHashMap<>();
    private final List<CodecInfo> codecs = new ArrayList<>();
    private final AudDevManager audDevManager = new AudDevManager();
    private final ThreadLocal<Boolean> registeredThread = new ThreadLocal<>();

    private SipStackImpl stack;
    private SipProvider provider;
    HeaderFactory headers;
    AddressFactory addresses;
    MessageFactory messages;
    private int nextTransportId;
    private int nextAccountId;
    private int nextCallId;
    private int port;
    private String transport = ListeningPoint.UDP;
    private String userAgent = "sbsip";
    private LogConfig logConfig = new LogConfig();
    private int defaultAccountId = -1;
    private ExecutorService events;
    private ScheduledExecutorService worker;

    public Endpoint() {
        addCodec("PCMU/8000/1");
        addCodec("PCMA/8000/1");
        addCodec("G722/16000/1");
        addCodec("GSM/8000/1");
        addCodec("G729/8000/1");
        addCodec("speex/8000/1");
        addCodec("speex/16000/1");
        addCodec("speex/32000/1");
        addCodec("iLBC/8000/1");
        addCodec("opus/48000/2");
    }

    private void addCodec(String id) {
        CodecInfo info = new CodecInfo();
        info.setCodecId(id);
        info.setPriority(128);
        codecs.add(info);
    }

    /**
     * The library's endpoint (made by libCreate), or null.
     */
    static Endpoint instance() {
        return instance;
    }

    // ---------------------------------------------------------------- library life cycle

    public void libCreate() throws Exception {
        instance = this;
        startThreads();
    }

    public void libInit(EpConfig cfg) throws Exception {
        startThreads();
        logConfig = cfg.getLogConfig();
        if (cfg.getUaConfig().getUserAgent() != null) {
            userAgent = cfg.getUaConfig().getUserAgent();
        }
        createStack();
    }

    public void libStart() throws Exception {
        createStack();
        stack.start();
        log(3, TAG + ": started, SIP on " + HOST + ":" + port);
    }

    /**
     * Hangs up every call, unregisters the registered accounts and stops the stack.
     */
    public void libDestroy() throws Exception {
        hangupAllCalls();
        List<Account> all;
        synchronized (this) {
            all = new ArrayList<>(accounts);
            accounts.clear();
        }
        for (Account account : all) {
            account.shutdown();
        }
        stopStack();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Releases the endpoint: the stack is stopped if libDestroy has not done so.
     */
    public void delete() {
        stopStack();
        if (instance == this) {
            instance = null;
        }
        synchronized (this) {
            if (events != null) {
                events.shutdown();
                worker.shutdownNow();
                events = null;
                worker = null;
            }
        }
    }

    private synchronized void startThreads() {
        if (events == null) {
            events = Executors.newSingleThreadExecutor(namedThreads("sbsip-events-" + number));
            worker = Executors.newSingleThreadScheduledExecutor(namedThreads("sbsip-worker-" + number));
        }
    }

    private static ThreadFactory namedThreads(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    private synchronized void createStack() throws Exception {
        if (stack != null) {
            return;
        }
        CommonLogger.useLegacyLogger = true;
        if (CommonLogger.legacyLogger == null) {
            CommonLogger.legacyLogger = new SipStackLog();
        }
        Properties props = new Properties();
        props.setProperty("javax.sip.STACK_NAME", "sbsip-" + number);
        props.setProperty("gov.nist.javax.sip.STACK_LOGGER", SipStackLog.class.getName());
        props.setProperty("gov.nist.javax.sip.SERVER_LOGGER", SipStackLog.class.getName());
        props.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "16");
        props.setProperty("gov.nist.javax.sip.THREAD_POOL_SIZE", "1");
        props.setProperty("gov.nist.javax.sip.REENTRANT_LISTENER", "false");
        stack = new SipStackImpl(props);
        // the factories of the same class loader as the stack (SipFactory would load them through
        // javax.sip's loader, which differs from this one under Robolectric's sandbox)
        headers = new HeaderFactoryImpl();
        addresses = new AddressFactoryImpl();
        messages = new MessageFactoryImpl();
    }

    private void stopStack() {
        SipStackImpl oldStack;
        synchronized (this) {
            oldStack = stack;
            stack = null;
            provider = null;
            transports.clear();
        }
        if (oldStack != null) {
            oldStack.stop();
        }
        sessions.clear();
    }

    public boolean libIsThreadRegistered() {
        return Boolean.TRUE.equals(registeredThread.get());
    }

    public void libRegisterThread(String name) throws Exception {
        registeredThread.set(Boolean.TRUE);
    }

    // ---------------------------------------------------------------- transports

    /**
     * Opens a transport on 127.0.0.1 at the configured port (0 = a free one). UDP and TCP are
     * served; TLS is not (it throws).
     */
    public synchronized int transportCreate(sbsip_transport_type_e type, TransportConfig cfg) throws Exception {
        createStack();
        String tp;
        if (type == sbsip_transport_type_e.SBSIP_TRANSPORT_UDP) {
            tp = ListeningPoint.UDP;
        } else if (type == sbsip_transport_type_e.SBSIP_TRANSPORT_TCP) {
            tp = ListeningPoint.TCP;
        } else {
            throw new Exception("transport " + type + " is not supported");
        }
        int localPort = (int) cfg.getPort();
        if (localPort == 0) {
            localPort = port != 0 ? port : freePort();
        }
        ListeningPoint lp = stack.createListeningPoint(HOST, localPort, tp);
        if (provider == null) {
            provider = stack.createSipProvider(lp);
            provider.addSipListener(this);
            port = localPort;
            transport = tp;
        } else {
            provider.addListeningPoint(lp);
        }
        int id = nextTransportId++;
        transports.put(id, lp);
        log(4, TAG + ": transport " + id + " " + tp + " " + HOST + ":" + localPort);
        return id;
    }

    private static int freePort() throws Exception {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName(HOST));
        int free = socket.getLocalPort();
        socket.close();
        return free;
    }

    public synchronized void transportSetEnable(int transportId, boolean enabled) throws Exception {
        if (!transports.containsKey(transportId)) {
            throw new Exception("no transport " + transportId);
        }
    }

    public synchronized void transportClose(int transportId) throws Exception {
        ListeningPoint lp = transports.remove(transportId);
        if (lp == null) {
            throw new Exception("no transport " + transportId);
        }
        if (provider != null && provider.getListeningPoints().length > 1) {
            provider.removeListeningPoint(lp);
            stack.deleteListeningPoint(lp);
        }
    }

    /**
     * The SIP port of the first transport (the test peer reads it).
     */
    public int getSipPort() {
        return port;
    }

    // ---------------------------------------------------------------- codecs, audio

    /**
     * The codecs, highest priority first (disabled ones, priority 0, last).
     */
    public synchronized CodecInfoVector codecEnum() throws Exception {
        CodecInfoVector vector = new CodecInfoVector();
        for (CodecInfo codec : sortedCodecs()) {
            CodecInfo copy = new CodecInfo();
            copy.setCodecId(codec.getCodecId());
            copy.setPriority(codec.getPriority());
            copy.setDesc(codec.getDesc());
            vector.add(copy);
        }
        return vector;
    }

    /**
     * Sets the priority of every codec whose id starts with the given id (case ignored), as the
     * library matches ids; 0 disables a codec. Throws when no codec matches.
     */
    public synchronized void codecSetPriority(String codecId, short priority) throws Exception {
        boolean found = false;
        for (CodecInfo codec : codecs) {
            if (codecId != null && !codecId.isEmpty()
                    && codec.getCodecId().toLowerCase().startsWith(codecId.toLowerCase())) {
                codec.setPriority(priority);
                found = true;
            }
        }
        if (!found) {
            throw new Exception("codec " + codecId + " not found");
        }
    }

    synchronized List<CodecInfo> sortedCodecs() {
        List<CodecInfo> sorted = new ArrayList<>(codecs);
        // stable sort keeps the table order among equal priorities
        java.util.Collections.sort(sorted, new java.util.Comparator<CodecInfo>() {
            @Override
            public int compare(CodecInfo a, CodecInfo b) {
                return b.getPriority() - a.getPriority();
            }
        });
        return sorted;
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    // ---------------------------------------------------------------- calls

    public void hangupAllCalls() throws Exception {
        for (CallSession session : new ArrayList<>(sessions.values())) {
            try {
                session.hangup(null);
            } catch (Exception e) {
                log(2, TAG + ": hangup of call " + session.id + " failed: " + e);
            }
        }
    }

    // ---------------------------------------------------------------- callbacks

    public void onTimer(OnTimerParam prm) {
    }

    public void onTransportState(OnTransportStateParam prm) {
    }

    // ---------------------------------------------------------------- package internals

    synchronized SipProvider provider() throws Exception {
        if (provider == null) {
            throw new Exception("no SIP transport");
        }
        return provider;
    }

    int port() {
        return port;
    }

    String transport() {
        return transport;
    }

    String userAgent() {
        return userAgent;
    }

    synchronized int addAccount(Account account) {
        accounts.add(account);
        return nextAccountId++;
    }

    synchronized void removeAccount(Account account) {
        accounts.remove(account);
        if (account.isLeaving()) {
            leaving.add(account);
        }
        if (defaultAccountId == account.getId()) {
            defaultAccountId = -1;
        }
    }

    synchronized void setDefaultAccountId(int accountId) {
        defaultAccountId = accountId;
    }

    synchronized int getDefaultAccountId() {
        return defaultAccountId;
    }

    synchronized int newCallId() {
        return nextCallId++;
    }

    void addSession(CallSession session) {
        sessions.put(session.sipCallId, session);
    }

    void removeSession(CallSession session) {
        if (session.sipCallId != null) {
            sessions.remove(session.sipCallId, session);
        }
    }

    CallSession findSession(int callId) {
        for (CallSession session : sessions.values()) {
            if (session.id == callId) {
                return session;
            }
        }
        return null;
    }

    /**
     * Runs a callback on the event thread, in order.
     */
    void post(final Runnable callback) {
        ExecutorService executor = events;
        if (executor == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.run();
                } catch (Throwable t) {
                    log(1, TAG + ": callback failed: " + t);
                    t.printStackTrace();
                }
            }
        });
    }

    ScheduledExecutorService worker() {
        return worker;
    }

    String newTag() {
        return Long.toHexString(random.nextLong() & 0xffffffffffL);
    }

    /**
     * Writes a line to the configured LogWriter when level is at most the configured level.
     */
    void log(int level, String message) {
        LogConfig cfg = logConfig;
        if (cfg != null && cfg.getWriter() != null && level <= cfg.getLevel()) {
            cfg.getWriter().write(new LogEntry(level, message, Thread.currentThread().getName()));
        }
    }

    /**
     * A digest Authorization (or Proxy-Authorization) header value answering the challenge,
     * from the first credential whose realm is "*" or the challenge's realm; null if none.
     */
    static String digest(String challenge, String method, String uri, List<AuthCredInfo> creds, int nc) {
        String realm = param(challenge, "realm");
        String nonce = param(challenge, "nonce");
        String qop = param(challenge, "qop");
        String opaque = param(challenge, "opaque");
        String algorithm = param(challenge, "algorithm");
        for (AuthCredInfo cred : creds) {
            if (!"*".equals(cred.getRealm()) && !cred.getRealm().equals(realm)) {
                continue;
            }
            String ha1 = md5(cred.getUsername() + ":" + realm + ":" + cred.getData());
            String ha2 = md5(method + ":" + uri);
            StringBuilder sb = new StringBuilder("Digest username=\"" + cred.getUsername() + "\", realm=\"" + realm
                    + "\", nonce=\"" + nonce + "\", uri=\"" + uri + "\"");
            String response;
            if (qop != null && qop.toLowerCase().contains("auth")) {
                String cnonce = Long.toHexString(System.nanoTime());
                String count = String.format("%08x", nc);
                response = md5(ha1 + ":" + nonce + ":" + count + ":" + cnonce + ":auth:" + ha2);
                sb.append(", qop=auth, nc=").append(count).append(", cnonce=\"").append(cnonce).append("\"");
            } else {
                response = md5(ha1 + ":" + nonce + ":" + ha2);
            }
            sb.append(", response=\"").append(response).append("\"");
            sb.append(", algorithm=").append(algorithm != null ? algorithm : "MD5");
            if (opaque != null) {
                sb.append(", opaque=\"").append(opaque).append("\"");
            }
            return sb.toString();
        }
        return null;
    }

    private static String param(String challenge, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?i)[\\s,]" + name + "\\s*=\\s*(\"([^\"]*)\"|([^,\\s]+))").matcher(" " + challenge);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(3);
    }

    private static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- JAIN-SIP listener

    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        String method = request.getMethod();
        String callId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
        try {
            CallSession session = sessions.get(callId);
            if (Request.INVITE.equals(method) && session == null) {
                incomingInvite(event);
            } else if (session != null) {
                session.onRequest(event);
            } else if (Request.ACK.equals(method)) {
                // a stray ACK needs no answer
            } else if (Request.OPTIONS.equals(method)) {
                reply(event, Response.OK);
            } else {
                reply(event, Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST);
            }
        } catch (Exception e) {
            log(1, TAG + ": " + method + " not handled: " + e);
        }
    }

    private void incomingInvite(RequestEvent event) throws Exception {
        Request request = event.getRequest();
        String user = null;
        if (request.getRequestURI() instanceof javax.sip.address.SipURI) {
            user = ((javax.sip.address.SipURI) request.getRequestURI()).getUser();
        }
        String toUser = null;
        ToHeader to = (ToHeader) request.getHeader(ToHeader.NAME);
        if (to.getAddress().getURI() instanceof javax.sip.address.SipURI) {
            toUser = ((javax.sip.address.SipURI) to.getAddress().getURI()).getUser();
        }
        Account target = null;
        synchronized (this) {
            for (Account account : accounts) {
                if (account.user() != null && account.user().equals(user)) {
                    target = account;
                }
            }
            for (Account account : accounts) {
                if (target == null && account.user() != null && account.user().equals(toUser)) {
                    target = account;
                }
            }
            for (Account account : accounts) {
                if (target == null && account.getId() == defaultAccountId) {
                    target = account;
                }
            }
        }
        if (target == null) {
            reply(event, Response.NOT_FOUND);
            return;
        }
        CallSession session = new CallSession(this, target, newCallId());
        session.incoming(event);
    }

    /**
     * Answers a request outside any call statelessly.
     */
    void reply(RequestEvent event, int code) throws Exception {
        Response response = messages.createResponse(code, event.getRequest());
        ServerTransaction st = event.getServerTransaction();
        if (st != null) {
            st.sendResponse(response);
        } else {
            provider().sendResponse(response);
        }
    }

    @Override
    public void processResponse(ResponseEvent event) {
        Response response = event.getResponse();
        String callId = ((CallIdHeader) response.getHeader(CallIdHeader.NAME)).getCallId();
        String method = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod();
        try {
            if (Request.REGISTER.equals(method)) {
                Account account = accountByRegCallId(callId);
                if (account != null) {
                    account.onRegResponse(event);
                }
                return;
            }
            CallSession session = sessions.get(callId);
            if (session != null) {
                session.onResponse(event);
            }
        } catch (Exception e) {
            log(1, TAG + ": response " + response.getStatusCode() + " to " + method + " not handled: " + e);
        }
    }

    synchronized void leftAccount(Account account) {
        leaving.remove(account);
    }

    private synchronized Account accountByRegCallId(String callId) {
        for (List<Account> list : Arrays.asList(accounts, leaving)) {
            for (Account account : list) {
                if (callId.equals(account.regCallId())) {
                    return account;
                }
            }
        }
        return null;
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
        if (event.isServerTransaction()) {
            return;
        }
        Request request = event.getClientTransaction().getRequest();
        String callId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
        try {
            if (Request.REGISTER.equals(request.getMethod())) {
                Account account = accountByRegCallId(callId);
                if (account != null) {
                    account.onRegFailure(Response.REQUEST_TIMEOUT, "Request Timeout");
                }
                return;
            }
            CallSession session = sessions.get(callId);
            if (session != null) {
                session.onTimeout(request);
            }
        } catch (Exception e) {
            log(1, TAG + ": timeout of " + request.getMethod() + " not handled: " + e);
        }
    }

    @Override
    public void processIOException(final IOExceptionEvent event) {
        log(2, TAG + ": transport error towards " + event.getHost() + ":" + event.getPort());
        post(new Runnable() {
            @Override
            public void run() {
                onTransportState(new OnTransportStateParam(0, "DISCONNECTED",
                        "I/O error towards " + event.getHost() + ":" + event.getPort()));
            }
        });
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }
}
