package com.sb.sdk.sipmanager.iaxstack.protocol;

import com.sb.sdk.sipmanager.iaxstack.util.ByteBuffer;
import com.sb.sdk.sipmanager.iaxstack.util.Logs;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <h2>Friend</h2>
 * <p>One IAX2 account on one server: its registration (REGREQ, REGAUTH with an MD5 challenge,
 * REGACK / REGREJ, REGREL to leave, refreshed before it expires), POKE/PONG reachability, and its
 * calls. Every full frame it sends carries the leg's call numbers and sequence numbers and is
 * sent again (R bit set) until the far end acknowledges it, by ACK or by any frame whose inbound
 * sequence number passes it.</p>
 */
public class Friend {
    private static final int REFRESH = 60;
    private static final int RETRIES = 4;
    private static final long RETRY_MS = 1000;
    static final int CAPABILITY = 0x2 | 0x4 | 0x8 | 0x200;   // GSM, ULAW, ALAW, SPEEX

    private static final int KIND_REG = 1;
    private static final int KIND_UNREG = 2;
    private static final int KIND_POKE = 3;

    /** Retransmissions, refreshes, give-ups: one daemon thread for all friends. */
    private static final Timer TIMER = new Timer("SBSDK IAX timer", true);
    /** Local call numbers in use, by every friend (they route datagrams by them). */
    private static final Set<Character> USED = new HashSet<Character>();
    /** Numbers start above the small ids of SIP calls, which share the app's call-id space. */
    private static int nextCallNo = 0x100;

    private final Binder _binder;
    private final InetSocketAddress _iad;
    private final Iax2EventListener _listener;
    private final String _useragent;
    private final int _id;

    private boolean _hostResolved;
    private boolean _default;
    private volatile boolean _registered;
    private boolean _stopped;
    private String _username;
    private String _password;
    private volatile IaxAccountState _state = IaxAccountState.UNREGISTER;
    private TimerTask _refreshTask;

    private final Hashtable<Character, Call> _calls = new Hashtable<Character, Call>();
    private final Hashtable<Character, Waiting> _waiting = new Hashtable<Character, Waiting>();
    private final List<Pending> _pending = new ArrayList<Pending>();

    /** One side of an IAX2 dialogue: call numbers, peer address, sequence numbers, start time. */
    static class Leg {
        final Character lno;
        Character rno = Character.valueOf((char) 0);
        InetSocketAddress iad;
        int oseq;
        int iseq;
        long start = System.currentTimeMillis();

        Leg(Character lno, InetSocketAddress iad) {
            this.lno = lno;
            this.iad = iad;
        }
    }

    /** A transaction that is not a call: a registration, a release or a poke. */
    private static class Waiting extends Leg {
        final int kind;
        boolean authSent;

        Waiting(int kind, Character lno, InetSocketAddress iad) {
            super(lno, iad);
            this.kind = kind;
        }
    }

    /** A full frame sent and not yet acknowledged. */
    private class Pending extends TimerTask {
        final Character lno;
        final int oseq;
        final ByteBuffer frame;
        final InetSocketAddress to;
        final Runnable onAck;
        final Runnable onFail;
        int tries;

        Pending(Character lno, int oseq, ByteBuffer frame, InetSocketAddress to, Runnable onAck, Runnable onFail) {
            this.lno = lno;
            this.oseq = oseq;
            this.frame = frame;
            this.to = to;
            this.onAck = onAck;
            this.onFail = onFail;
        }

        @Override
        public void run() {
            synchronized (Friend.this) {
                if (!_pending.contains(this)) {
                    return;
                }
                if (tries < RETRIES && !_stopped) {
                    tries++;
                    frame.array()[2] |= (byte) 0x80;  // R bit
                    _binder.send(Friend.this, to, frame);
                    return;
                }
                _pending.remove(this);
                cancel();
            }
            Logs.warn("no answer to frame " + oseq + " of call " + (int) lno.charValue());
            if (onFail != null && !_stopped) {
                onFail.run();
            }
        }
    }

    public Friend(Binder binder, InetSocketAddress iad, Iax2EventListener listener, String userAgent, int id) {
        _binder = binder;
        _iad = iad;
        _listener = binder != null ? binder.getGuiEventSender(listener) : listener;
        _useragent = userAgent;
        _id = id;
    }

    public void setHostResolved(boolean hostResolved) {
        _hostResolved = hostResolved;
    }

    public void setDefault(boolean isDefault) {
        _default = isDefault;
    }

    public boolean isDefault() {
        return _default;
    }

    public int getId() {
        return _id;
    }

    public InetSocketAddress getIad() {
        return _iad;
    }

    public boolean isRegistered() {
        return _registered;
    }

    public String getUsername() {
        return _username;
    }

    public IaxAccountState getState() {
        return _state;
    }

    Iax2EventListener listener() {
        return _listener;
    }

    // ------------------------------------------------------------------ registration

    /** Sends REGREQ; the answer ends in {@code registered(id, this, true|false)}. */
    public void register(String user, String pass) {
        _username = user;
        _password = pass;
        Waiting w = newWaiting(KIND_REG);
        sendFull(w, FullFrame.IAX, ProtocolControlFrame.REGREQ, regIes(null), null, regFailed(w));
    }

    public void unregisterAndRemove() {
        _state = IaxAccountState.REMOVE;
        release();
    }

    public void update() {
        _state = IaxAccountState.UPDATE;
        release();
    }

    public void unregister() {
        _state = IaxAccountState.UNREGISTER;
        release();
    }

    /** Sends REGREL; the answer (or none) ends in {@code registered(id, this, false)}. */
    private void release() {
        cancelRefresh();
        final Waiting w = newWaiting(KIND_UNREG);
        sendFull(w, FullFrame.IAX, ProtocolControlFrame.REGREL, regIes(null), null, new Runnable() {
            @Override
            public void run() {
                endWaiting(w);
                released();
            }
        });
    }

    private byte[] regIes(String md5) {
        ByteBuffer b = new ByteBuffer(64).putIe(ProtocolControlFrame.IE_USERNAME, _username);
        if (md5 != null) {
            b.putIe(ProtocolControlFrame.IE_MD5_RESULT, md5);
        }
        return b.putIe16(ProtocolControlFrame.IE_REFRESH, REFRESH).toBytes();
    }

    private Runnable regFailed(final Waiting w) {
        return new Runnable() {
            @Override
            public void run() {
                endWaiting(w);
                _registered = false;
                cancelRefresh();
                fireRegistered(false);
            }
        };
    }

    private Runnable releaseFailed(final Waiting w) {
        return new Runnable() {
            @Override
            public void run() {
                endWaiting(w);
                released();
            }
        };
    }

    private void released() {
        _registered = false;
        if (_state == IaxAccountState.REMOVE) {
            hangupAllCall();
            _binder.removeFriend(_iad, _id);
            stop();
        }
        fireRegistered(false);
    }

    private void fireRegistered(boolean ok) {
        Logs.debug(this + (ok ? " registered" : " not registered (" + _state + ")"));
        if (_listener != null) {
            _listener.registered(_id, this, ok);
        }
    }

    private void recvWaiting(Waiting w, FullFrame f) {
        if (!(f instanceof ProtocolControlFrame)) {
            return;
        }
        ProtocolControlFrame p = (ProtocolControlFrame) f;
        int sub = p.getSubclass();
        if (sub == ProtocolControlFrame.REGAUTH && w.kind != KIND_POKE) {
            String challenge = p.getIeString(ProtocolControlFrame.IE_CHALLENGE);
            if (!w.authSent && challenge != null
                    && (p.getIeNumber(ProtocolControlFrame.IE_AUTHMETHODS) & ProtocolControlFrame.AUTH_MD5) != 0) {
                w.authSent = true;
                int cmd = w.kind == KIND_REG ? ProtocolControlFrame.REGREQ : ProtocolControlFrame.REGREL;
                sendFull(w, FullFrame.IAX, cmd, regIes(md5(challenge, _password)),
                        null, w.kind == KIND_REG ? regFailed(w) : releaseFailed(w));
            } else {
                endWaiting(w);
                if (w.kind == KIND_REG) {
                    regFailed(w).run();
                } else {
                    released();
                }
            }
        } else if (w.kind == KIND_REG && sub == ProtocolControlFrame.REGACK) {
            endWaiting(w);
            long refresh = p.getIeNumber(ProtocolControlFrame.IE_REFRESH);
            scheduleRefresh(refresh > 0 ? refresh : REFRESH);
            boolean was = _registered;
            _registered = true;
            if (!was) {
                fireRegistered(true);
            }
            poke();
        } else if (w.kind == KIND_REG && sub == ProtocolControlFrame.REGREJ) {
            Logs.warn(_username + " refused: " + p.getIeString(ProtocolControlFrame.IE_CAUSE));
            regFailed(w).run();
        } else if (w.kind == KIND_UNREG && (sub == ProtocolControlFrame.REGACK || sub == ProtocolControlFrame.REGREJ)) {
            endWaiting(w);
            released();
        } else if (w.kind == KIND_POKE && sub == ProtocolControlFrame.PONG) {
            endWaiting(w);
            if (_listener != null) {
                _listener.setHostReachable(this, true, (int) (System.currentTimeMillis() - w.start));
            }
        }
    }

    private synchronized void scheduleRefresh(long seconds) {
        cancelRefresh();
        if (_stopped) {
            return;
        }
        _refreshTask = new TimerTask() {
            @Override
            public void run() {
                register(_username, _password);
            }
        };
        TIMER.schedule(_refreshTask, seconds * 750);
    }

    private synchronized void cancelRefresh() {
        if (_refreshTask != null) {
            _refreshTask.cancel();
            _refreshTask = null;
        }
    }

    /** Sends POKE; the PONG gives the round trip to {@code setHostReachable}. */
    private void poke() {
        final Waiting w = newWaiting(KIND_POKE);
        sendFull(w, FullFrame.IAX, ProtocolControlFrame.POKE, null, null, new Runnable() {
            @Override
            public void run() {
                endWaiting(w);
                if (_listener != null) {
                    _listener.setHostReachable(Friend.this, false, 0);
                }
            }
        });
    }

    private Waiting newWaiting(int kind) {
        Waiting w = new Waiting(kind, allocCallNo(), _iad);
        _waiting.put(w.lno, w);
        return w;
    }

    private void endWaiting(Waiting w) {
        if (_waiting.remove(w.lno) != null) {
            freeCallNo(w.lno);
        }
    }

    // ------------------------------------------------------------------ calls

    /** Sends NEW for ext; ACCEPT gives {@code newCall}, then {@code ringing} and {@code answered}. */
    public Call newCall(String user, String pass, String ext, String callerName, String callerNum) {
        final Call c = new Call(this, new Leg(allocCallNo(), _iad), false, ext, ext, Call.Format.ULAW);
        c._user = user;
        c._pass = pass;
        _calls.put(c.getLno(), c);
        ByteBuffer b = new ByteBuffer(128)
                .putIe16(ProtocolControlFrame.IE_VERSION, 2)
                .putIe(ProtocolControlFrame.IE_CALLED_NUMBER, ext)
                .putIe(ProtocolControlFrame.IE_CALLING_NUMBER, callerNum)
                .putIe(ProtocolControlFrame.IE_CALLING_NAME, callerName)
                .putIe(ProtocolControlFrame.IE_USERNAME, user)
                .putIe32(ProtocolControlFrame.IE_CAPABILITY, CAPABILITY)
                .putIe32(ProtocolControlFrame.IE_FORMAT, Call.Format.ULAW.bit);
        Logs.debug("NEW " + (int) c.getLno().charValue() + " to " + ext);
        sendFull(c._leg, FullFrame.IAX, ProtocolControlFrame.NEW, b.toBytes(), null, c.lost());
        return c;
    }

    /** Asks the server to take the far party of call to number (IAX TRANSFER). */
    public void callTransfer(String number, Call call) {
        call._xferPending = true;
        sendFull(call._leg, FullFrame.IAX, ProtocolControlFrame.TRANSFER,
                new ByteBuffer(32).putIe(ProtocolControlFrame.IE_CALLED_NUMBER, number).toBytes(), null, call.lost());
        if (_listener != null) {
            _listener.transfer(call, TransferState.TRANSFER_TRANSFERRING);
        }
    }

    public void hangupAllCall() {
        for (Call c : new ArrayList<Call>(_calls.values())) {
            c.hangup();
        }
    }

    private void incoming(ProtocolControlFrame p) {
        long caps = p.getIeNumber(ProtocolControlFrame.IE_CAPABILITY);
        Call.Format fmt = Call.Format.of(p.getIeNumber(ProtocolControlFrame.IE_FORMAT) & CAPABILITY);
        if (fmt == null && caps > 0) {
            fmt = Call.Format.of(Long.lowestOneBit(caps & CAPABILITY));
        }
        Leg leg = new Leg(allocCallNo(), _iad);
        leg.rno = p.getScall();
        leg.iseq = (p.getOseq() + 1) & 0xff;
        String farNo = p.getIeString(ProtocolControlFrame.IE_CALLING_NUMBER);
        String farName = p.getIeString(ProtocolControlFrame.IE_CALLING_NAME);
        if (fmt == null) {
            sendFull(leg, FullFrame.IAX, ProtocolControlFrame.REJECT, Call.cause("No common format", 58), null, null);
            freeCallNo(leg.lno);
            return;
        }
        Call c = new Call(this, leg, true, farNo, farName != null ? farName : farNo, fmt);
        _calls.put(c.getLno(), c);
        Logs.debug("incoming call " + (int) c.getLno().charValue() + " from " + farNo);
        sendFull(leg, FullFrame.IAX, ProtocolControlFrame.ACCEPT,
                new ByteBuffer(8).putIe32(ProtocolControlFrame.IE_FORMAT, fmt.bit).toBytes(), null, c.lost());
        sendFull(leg, FullFrame.CONTROL, FullFrame.C_RINGING, null, null, c.lost());
        if (_listener != null) {
            _listener.newCall(c);
        }
    }

    void endCall(Call c) {
        if (_calls.get(c.getLno()) == c && _calls.remove(c.getLno()) != null) {
            freeCallNo(c.getLno());
        }
    }

    /** Puts a call made by a native transfer in the place of the call it replaces. */
    void replaceCall(Call c) {
        _calls.put(c.getLno(), c);
    }

    // ------------------------------------------------------------------ receiving

    /** Handles a datagram the binder matched to this friend. */
    public void recv(byte[] buf) {
        Frame fr = Frame.createFrame(buf);
        if (!(fr instanceof FullFrame)) {
            // Voice mini frames: the far end's audio. Media is a plain device here: nothing plays.
            return;
        }
        FullFrame f = (FullFrame) fr;
        Character dcall = f.getDcall();
        acked(dcall, f.getIseq());
        if (f.isAck()) {
            return;
        }
        ProtocolControlFrame p = f instanceof ProtocolControlFrame ? (ProtocolControlFrame) f : null;
        int sub = f.getSubclass();

        Waiting w = _waiting.get(dcall);
        if (w != null) {
            if (w.rno.charValue() == 0) {
                w.rno = f.getScall();
            }
            if (inOrder(w, f)) {
                sendAck(w, f);
                recvWaiting(w, f);
            }
            return;
        }

        Call c = dcall.charValue() != 0 ? _calls.get(dcall) : null;
        if (c != null) {
            if (p != null && (sub == ProtocolControlFrame.TXCNT || sub == ProtocolControlFrame.TXACC)) {
                c.recvTransfer(p);     // outside the call's sequence, from the other endpoint
                return;
            }
            if (c._leg.rno.charValue() == 0) {
                c._leg.rno = f.getScall();
            }
            if (inOrder(c._leg, f)) {
                sendAck(c._leg, f);
                c.recv(f);
            }
            return;
        }

        Leg tmp = new Leg(dcall, _iad);
        tmp.rno = f.getScall();
        tmp.oseq = f.getIseq();
        tmp.iseq = (f.getOseq() + 1) & 0xff;
        if (p != null && dcall.charValue() == 0 && sub == ProtocolControlFrame.NEW) {
            incoming(p);
        } else if (p != null && dcall.charValue() == 0 && (sub == ProtocolControlFrame.POKE || sub == ProtocolControlFrame.PING)) {
            tmp.start -= f.getTimestamp();
            sendOnce(tmp, ProtocolControlFrame.PONG, null);
        } else {
            // A frame for a call already gone (a repeated HANGUP, say): acknowledge it.
            sendAck(tmp, f);
        }
    }

    /** True when f is the next frame expected on leg (which then expects the one after). */
    private synchronized boolean inOrder(Leg leg, FullFrame f) {
        if (f.getOseq() == leg.iseq) {
            leg.iseq = (leg.iseq + 1) & 0xff;
            return true;
        }
        Logs.debug("out of order " + f.getOseq() + " (want " + leg.iseq + ") on " + (int) leg.lno.charValue());
        sendAck(leg, f);
        return false;
    }

    /** Drops every pending frame of lno that iseq acknowledges (oseq before iseq). */
    private void acked(Character lno, int iseq) {
        List<Runnable> done = new ArrayList<Runnable>();
        synchronized (this) {
            for (Iterator<Pending> it = _pending.iterator(); it.hasNext(); ) {
                Pending pd = it.next();
                int d = (iseq - pd.oseq) & 0xff;
                if (pd.lno.equals(lno) && d >= 1 && d <= 128) {
                    it.remove();
                    pd.cancel();
                    if (pd.onAck != null) {
                        done.add(pd.onAck);
                    }
                }
            }
        }
        for (Runnable r : done) {
            r.run();
        }
    }

    // ------------------------------------------------------------------ sending

    /** Sends a full frame on leg, kept for retransmission until it is acknowledged. */
    synchronized void sendFull(Leg leg, int type, int sub, byte[] data, Runnable onAck, Runnable onFail) {
        ByteBuffer b = FullFrame.build(leg.lno, leg.rno, System.currentTimeMillis() - leg.start,
                leg.oseq, leg.iseq, type, sub, data);
        Pending pd = new Pending(leg.lno, leg.oseq, b, leg.iad, onAck, onFail);
        leg.oseq = (leg.oseq + 1) & 0xff;
        if (_stopped) {
            return;
        }
        _pending.add(pd);
        TIMER.schedule(pd, RETRY_MS, RETRY_MS);
        _binder.send(this, leg.iad, b);
    }

    /** Sends an IAX frame once, not kept and not counted in the sequence (PONG, TXCNT, TXACC). */
    synchronized void sendOnce(Leg leg, int sub, byte[] data) {
        if (!_stopped) {
            _binder.send(this, leg.iad, FullFrame.build(leg.lno, leg.rno, System.currentTimeMillis() - leg.start,
                    leg.oseq, leg.iseq, FullFrame.IAX, sub, data));
        }
    }

    /** ACK of f: same timestamp, our current sequence numbers. */
    private synchronized void sendAck(Leg leg, FullFrame f) {
        if (!_stopped) {
            _binder.send(this, leg.iad, FullFrame.build(leg.lno, leg.rno, f.getTimestamp(),
                    leg.oseq, leg.iseq, FullFrame.IAX, ProtocolControlFrame.ACK, null));
        }
    }

    // ------------------------------------------------------------------ lookups used by the binder

    /** A call under native transfer to the endpoint at addr, whose local number is dcall. */
    public boolean matchTransferCall(InetAddress addr, Character dcall) {
        Call c = _calls.get(dcall);
        return c != null && c._txIad != null && c._txIad.getAddress().equals(addr);
    }

    /** A registration, release, poke or unanswered outgoing call whose local number is dcall. */
    public Object findWaiting(Character dcall) {
        Object w = _waiting.get(dcall);
        if (w == null) {
            Call c = _calls.get(dcall);
            if (c != null && !c.getIsInbound() && c._leg.rno.charValue() == 0) {
                w = c;
            }
        }
        return w;
    }

    /** A call under native transfer whose new far end is addr with call number scall. */
    public Object findTransferCall(InetAddress addr, Character scall) {
        for (Call c : new ArrayList<Call>(_calls.values())) {
            if (c._txIad != null && c._txIad.getAddress().equals(addr) && scall.equals(c._txRno)) {
                return c;
            }
        }
        return null;
    }

    /** The call whose far-end call number is scall. */
    public Call findCall(Character scall) {
        if (scall == null || scall.charValue() == 0) {
            return null;
        }
        for (Call c : new ArrayList<Call>(_calls.values())) {
            if (scall.equals(c._leg.rno)) {
                return c;
            }
        }
        return null;
    }

    /** Whether dcall is one of this friend's local call numbers (call, transaction or unacknowledged frame). */
    public boolean matchCall(Character dcall) {
        if (dcall == null || dcall.charValue() == 0) {
            return false;
        }
        if (_calls.containsKey(dcall) || _waiting.containsKey(dcall)) {
            return true;
        }
        synchronized (this) {
            for (Pending pd : _pending) {
                if (pd.lno.equals(dcall)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A TXCNT from the transfer target at addr for our call dcall with the expected transfer id. */
    public boolean matchTxCNTCall(InetAddress addr, Character dcall, Character scall, Integer transferId) {
        Call c = _calls.get(dcall);
        return c != null && c._txIad != null && c._txIad.getAddress().equals(addr)
                && transferId != null && transferId.equals(c._txId);
    }

    /** Stops retransmissions and the refresh; nothing more is sent. */
    public void stop() {
        synchronized (this) {
            _stopped = true;
            for (Pending pd : _pending) {
                pd.cancel();
            }
            _pending.clear();
        }
        cancelRefresh();
    }

    // ------------------------------------------------------------------ helpers

    static Character allocCallNo() {
        synchronized (USED) {
            while (true) {
                Character n = Character.valueOf((char) nextCallNo);
                nextCallNo = nextCallNo >= 0x7fff ? 0x100 : nextCallNo + 1;
                if (USED.add(n)) {
                    return n;
                }
            }
        }
    }

    static void freeCallNo(Character n) {
        synchronized (USED) {
            USED.remove(n);
        }
    }

    /** MD5 of challenge followed by password, in lower-case hex (RFC 5456 MD5 RESULT). */
    static String md5(String challenge, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest((challenge + (password != null ? password : "")).getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder(32);
            for (byte b : d) {
                s.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "Friend{id=" + _id + ", user=" + _username + ", server=" + _iad
                + ", registered=" + _registered + ", default=" + _default + ", ua=" + _useragent + "}";
    }
}
