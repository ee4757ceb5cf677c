/*
 * Call holds the state of one IAX2 call and turns user actions (answer, reject, hangup, hold,
 * mute, DTMF) into full frames sent through its Friend. The Friend retransmits those frames and
 * runs the given Runnables when they are acknowledged or given up on. The Friend also passes
 * in-sequence frames to recv, which maps each type and subclass to a listener event, a reply or a
 * step of the native transfer. Every path that ends a call checks and sets _ended first, so
 * ended() runs at most once per object. startTransfer fills the _tx fields, recvTransfer checks
 * them, and completeTransfer copies them into the replacing Call.
 */
package com.sb.sdk.sipmanager.iaxstack.protocol;

import com.sb.sdk.sipmanager.iaxstack.util.ByteBuffer;
import com.sb.sdk.sipmanager.iaxstack.util.Logs;
import com.sb.sdk.sipmanager.sipstack.AudioMedia;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * <h2>Call</h2>
 * <p>One IAX2 call of a {@link Friend}. Outgoing: NEW, (AUTHREQ/AUTHREP), ACCEPT, RINGING,
 * ANSWER. Incoming: NEW answered with ACCEPT and RINGING, then ANSWER or REJECT. Either side
 * ends it with HANGUP. Hold and unhold are control frames, reported once the far end has
 * acknowledged them; DTMF goes as DTMF frames. A native transfer ordered by the server (TXREQ,
 * TXCNT, TXACC, TXREADY, TXREL) moves the call to the other endpoint as a new Call object that
 * names this one as its transferring call. Audio is a plain {@link AudioMedia}.</p>
 */
public class Call {

    /** Audio formats this stack offers, with their IAX2 format bits. */
    public enum Format {
        GSM(0x2),
        ULAW(0x4),
        ALAW(0x8),
        SPEEX(0x200);

        final int bit;

        Format(int bit) {
            this.bit = bit;
        }

        /**
         * Only an exact single-bit match is found: a mask such as 0x6 (GSM and ULAW together)
         * gives null, so callers must reduce a mask to one bit first.
         */
        static Format of(long bit) {
            for (Format f : values()) {
                if (f.bit == bit) {
                    return f;
                }
            }
            return null;
        }
    }

    public Friend _peer;
    /**
     * Holds the local and remote call numbers and the sequence numbers; each sendFull on it
     * advances oseq.
     */
    final Friend.Leg _leg;
    private final boolean _inbound;
    private final String _farNo;
    private final String _farName;
    private Format _format;

    String _user;
    String _pass;
    /**
     * Set by Friend.callTransfer and cleared by the first of HANGUP (reported as success) or TXREJ
     * (reported as failure), so at most one outcome is reported.
     */
    volatile boolean _xferPending;
    private volatile boolean _up;
    private volatile boolean _ended;
    private boolean _muted;
    private AudioMedia _media;

    // native transfer, from TXREQ
    InetSocketAddress _txIad;
    /**
     * The far end's call number at the transfer target, from IE_CALLNO truncated to 16 bits.
     */
    Character _txRno;
    Integer _txId;
    private Call _transferring;

    Call(Friend peer, Friend.Leg leg, boolean inbound, String farNo, String farName, Format format) {
        _peer = peer;
        _leg = leg;
        _inbound = inbound;
        _farNo = farNo;
        _farName = farName;
        _format = format;
    }

    /** Local call number. The same object is returned every time. */
    public Character getLno() {
        return _leg.lno;
    }

    public int getAccountId() {
        return _peer.getId();
    }

    public boolean getIsInbound() {
        return _inbound;
    }

    public String getFarNo() {
        return _farNo;
    }

    public String getFarName() {
        return _farName;
    }

    public Format getFormat() {
        return _format;
    }

    /** The call this one replaced by a native transfer, or null. */
    public Call getTransferringCall() {
        return _transferring;
    }

    public AudioMedia getMedia() {
        return _media;
    }

    private Iax2EventListener listener() {
        return _peer.listener();
    }

    /**
     * The listener hears answered at once, not on acknowledgement; if ANSWER is never
     * acknowledged, lost() ends the call instead.
     */
    public void answer() {
        if (_inbound && !_up && !_ended) {
            _peer.sendFull(_leg, FullFrame.CONTROL, FullFrame.C_ANSWER, null, null, lost());
            up();
            if (listener() != null) {
                listener().answered(this);
            }
        }
    }

    public void reject() {
        end(ProtocolControlFrame.REJECT, cause("Call rejected", 21));
    }

    public void hangup() {
        end(ProtocolControlFrame.HANGUP, cause("Normal Clearing", 16));
    }

    /**
     * The frame carries no callbacks, and ended() runs without waiting for the acknowledgement, so
     * the call counts as gone as soon as it is sent.
     */
    private void end(int cmd, byte[] ies) {
        if (_ended) {
            return;
        }
        _ended = true;
        _peer.sendFull(_leg, FullFrame.IAX, cmd, ies, null, null);
        ended();
    }

    public void hold() {
        if (_ended) {
            return;
        }
        // The listener hears hold only when the far end acknowledges the frame (onAck); no
        // acknowledgement ends the call through lost().
        _peer.sendFull(_leg, FullFrame.CONTROL, FullFrame.C_HOLD, null, new Runnable() {
            @Override
            public void run() {
                if (listener() != null) {
                    listener().hold(Call.this);
                }
            }
        }, lost());
    }

    public void unHold() {
        if (_ended) {
            return;
        }
        _peer.sendFull(_leg, FullFrame.CONTROL, FullFrame.C_UNHOLD, null, new Runnable() {
            @Override
            public void run() {
                if (listener() != null) {
                    listener().unHold(Call.this);
                }
            }
        }, lost());
    }

    /**
     * Works before the call is up: the flag is stored, and up() applies it when media exists.
     */
    public void mute() {
        _muted = true;
        txLevel();
        if (listener() != null) {
            listener().mute(this);
        }
    }

    public void unMute() {
        _muted = false;
        txLevel();
        if (listener() != null) {
            listener().unMute(this);
        }
    }

    public void sendDTMF(char digit) {
        if (!_ended) {
            _peer.sendFull(_leg, FullFrame.DTMF, digit, null, null, lost());
        }
    }

    /**
     * If the AudioMedia constructor throws, the call still counts as up without media, and txLevel
     * then does nothing.
     */
    private void up() {
        _up = true;
        if (_media == null) {
            try {
                _media = new AudioMedia();
            } catch (Exception e) {
                Logs.warn("no audio media: " + e.getMessage());
            }
        }
        txLevel();
    }

    private void txLevel() {
        if (_media != null) {
            try {
                // A muted call sends at level 0.0; otherwise it sends at full level 1.0.
                _media.adjustTxLevel(_muted ? 0.0f : 1.0f);
            } catch (Exception e) {
                Logs.warn("adjustTxLevel: " + e.getMessage());
            }
        }
    }

    /** The far end is gone (frames not acknowledged): the call ends. */
    Runnable lost() {
        // Passed as onFail to sendFull, so it runs after the Friend's retries run out.
        return new Runnable() {
            @Override
            public void run() {
                if (!_ended) {
                    _ended = true;
                    ended();
                }
            }
        };
    }

    private void ended() {
        _up = false;
        // Friend.endCall removes the entry only if it is this very object, so a call replaced by a
        // transfer under the same lno does not remove or free its successor.
        _peer.endCall(this);
        Logs.debug("call " + (int) getLno().charValue() + " ended");
        if (listener() != null) {
            listener().hungUp(this);
        }
    }

    /**
     * Encodes IE_CAUSE with the text, then IE_CAUSECODE with length 1 and the code byte; hangup
     * uses 16 and reject uses 21.
     */
    static byte[] cause(String text, int code) {
        return new ByteBuffer(32).putIe(ProtocolControlFrame.IE_CAUSE, text)
                .put8(ProtocolControlFrame.IE_CAUSECODE).put8(1).put8(code).toBytes();
    }

    /** A frame of this call, in sequence and already acknowledged. */
    void recv(FullFrame f) {
        // Precondition: Friend has already checked the sequence number and sent the ACK.
        int type = f.getFrameType();
        int sub = f.getSubclass();
        if (type == FullFrame.IAX) {
            ProtocolControlFrame p = (ProtocolControlFrame) f;
            switch (sub) {
                case ProtocolControlFrame.AUTHREQ:
                    String challenge = p.getIeString(ProtocolControlFrame.IE_CHALLENGE);
                    // Only outgoing calls answer a challenge. The reply holds the MD5 of the
                    // challenge followed by _pass, in hex.
                    if (!_inbound && challenge != null) {
                        _peer.sendFull(_leg, FullFrame.IAX, ProtocolControlFrame.AUTHREP,
                                new ByteBuffer(48).putIe(ProtocolControlFrame.IE_MD5_RESULT, Friend.md5(challenge, _pass)).toBytes(),
                                null, lost());
                    }
                    break;
                case ProtocolControlFrame.ACCEPT:
                    // A format value that matches no Format leaves the format offered in NEW
                    // (ULAW) in place.
                    Format fmt = Format.of(p.getIeNumber(ProtocolControlFrame.IE_FORMAT));
                    if (fmt != null) {
                        _format = fmt;
                    }
                    // Outgoing calls are reported to the listener here, once the server accepts,
                    // not when they are created.
                    if (!_inbound && listener() != null) {
                        listener().newCall(this);
                    }
                    break;
                case ProtocolControlFrame.HANGUP:
                case ProtocolControlFrame.REJECT:
                case ProtocolControlFrame.INVAL:
                    if (!_ended) {
                        _ended = true;
                        // A HANGUP while a transfer is pending means the server completed it.
                        // REJECT or INVAL ends the call with no transfer report.
                        if (_xferPending && sub == ProtocolControlFrame.HANGUP) {
                            _xferPending = false;
                            if (listener() != null) {
                                listener().transfer(this, TransferState.TRANSFER_SUCCESS);
                            }
                        }
                        ended();
                    }
                    break;
                case ProtocolControlFrame.PING:
                    // Replies pass no callbacks, so a lost PONG or LAGRP does not end the call.
                    _peer.sendFull(_leg, FullFrame.IAX, ProtocolControlFrame.PONG, null, null, null);
                    break;
                case ProtocolControlFrame.LAGRQ:
                    _peer.sendFull(_leg, FullFrame.IAX, ProtocolControlFrame.LAGRP, null, null, null);
                    break;
                case ProtocolControlFrame.TXREQ:
                    startTransfer(p);
                    break;
                case ProtocolControlFrame.TXREL:
                    completeTransfer();
                    break;
                case ProtocolControlFrame.TXREJ:
                    // Clearing the target makes recvTransfer and completeTransfer ignore any later
                    // frames of this transfer.
                    _txIad = null;
                    if (_xferPending) {
                        _xferPending = false;
                        if (listener() != null) {
                            listener().transfer(this, TransferState.TRANSFER_FAILED);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (type == FullFrame.CONTROL) {
            if (sub == FullFrame.C_RINGING) {
                if (listener() != null) {
                    listener().ringing(this);
                }
            } else if (sub == FullFrame.C_ANSWER) {
                if (!_up && !_ended) {
                    up();
                    if (listener() != null) {
                        listener().answered(this);
                    }
                }
            } else if (sub == FullFrame.C_BUSY || sub == FullFrame.C_CONGESTION) {
                // Sends our own HANGUP with cause 16 and ends the call.
                hangup();
            } else if (sub == FullFrame.C_HANGUP && !_ended) {
                _ended = true;
                ended();
            }
        }
    }

    /** TXREQ: try the other endpoint directly with TXCNT. */
    private void startTransfer(ProtocolControlFrame p) {
        // Gives up quietly if the address is shorter than 8 bytes, the call number is missing
        // (negative) or there is no transfer id.
        byte[] a = p.getIe(ProtocolControlFrame.IE_APPARENT_ADDR);
        long callno = p.getIeNumber(ProtocolControlFrame.IE_CALLNO);
        if (a == null || a.length < 8 || callno < 0 || p.getTransferId() == null) {
            return;
        }
        try {
            byte[] ip = {a[4], a[5], a[6], a[7]};
            // Port is big-endian in bytes 2 and 3 and the IPv4 address is in bytes 4 to 7; for
            // example, a[2]=0x11 and a[3]=0xD9 give port 4569.
            _txIad = new InetSocketAddress(InetAddress.getByAddress(ip), ((a[2] & 0xff) << 8) | (a[3] & 0xff));
        } catch (UnknownHostException e) {
            return;
        }
        _txRno = Character.valueOf((char) callno);
        _txId = p.getTransferId();
        // A fresh leg keeps our local number, so replies still route to this call, and its
        // sequence numbers start at 0.
        Friend.Leg to = new Friend.Leg(_leg.lno, _txIad);
        to.rno = _txRno;
        _peer.sendOnce(to, ProtocolControlFrame.TXCNT,
                new ByteBuffer(8).putIe32(ProtocolControlFrame.IE_TRANSFERID, _txId).toBytes());
    }

    /** TXCNT or TXACC from the other endpoint of a native transfer. */
    void recvTransfer(ProtocolControlFrame p) {
        // Frames whose transfer id differs from the one taken from TXREQ, or that arrive with no
        // transfer under way, are dropped.
        if (_txIad == null || _txId == null || !_txId.equals(p.getTransferId())) {
            return;
        }
        if (p.getSubclass() == ProtocolControlFrame.TXCNT) {
            Friend.Leg to = new Friend.Leg(_leg.lno, _txIad);
            // Addresses TXACC to the target's own call number taken from its TXCNT.
            to.rno = p.getScall();
            _peer.sendOnce(to, ProtocolControlFrame.TXACC,
                    new ByteBuffer(8).putIe32(ProtocolControlFrame.IE_TRANSFERID, _txId).toBytes());
        } else {
            // TXACC came back, so TXREADY goes to the server on the original, sequenced leg.
            _peer.sendFull(_leg, FullFrame.IAX, ProtocolControlFrame.TXREADY,
                    new ByteBuffer(8).putIe32(ProtocolControlFrame.IE_TRANSFERID, _txId).toBytes(), null, null);
        }
    }

    /** TXREL: the call now runs straight to the other endpoint, as a new Call replacing this one. */
    private void completeTransfer() {
        if (_txIad == null) {
            return;
        }
        // Same lno, so replaceCall overwrites this call's entry under the same key. Copying start
        // keeps the timestamps continuous.
        Friend.Leg leg = new Friend.Leg(_leg.lno, _txIad);
        leg.rno = _txRno;
        leg.start = _leg.start;
        Call c = new Call(_peer, leg, _inbound, _farNo, _farName, _format);
        c._txIad = _txIad;
        c._txRno = _txRno;
        c._txId = _txId;
        c._transferring = this;
        c._muted = _muted;
        c._media = _media;
        // Set directly so up() does not run again and the audio media object is shared, not
        // recreated. The old call is left without being ended.
        c._up = true;
        _peer.replaceCall(c);
        Logs.debug("call " + (int) getLno().charValue() + " transferred to " + _txIad);
        if (listener() != null) {
            listener().answered(c);
        }
    }
}
