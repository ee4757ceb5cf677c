package com.sb.sdk.sipmanager.iaxstack.protocol;

import com.sb.sdk.sipmanager.iaxstack.util.ByteBuffer;

/**
 * <h2>FullFrame</h2>
 * <p>An IAX2 full frame: source and destination call numbers, 32-bit timestamp, outbound and
 * inbound sequence numbers, frame type and subclass, then the payload. IAX control frames
 * (type 6) are {@link ProtocolControlFrame}s. {@link #build} writes an outgoing one.</p>
 */
public class FullFrame extends Frame {
    static final int HEADER = 12;

    static final int DTMF = 1;
    static final int VOICE = 2;
    static final int CONTROL = 4;
    static final int IAX = 6;

    // Control frame subclasses
    static final int C_HANGUP = 0x01;
    static final int C_RINGING = 0x03;
    static final int C_ANSWER = 0x04;
    static final int C_BUSY = 0x05;
    static final int C_CONGESTION = 0x08;
    static final int C_HOLD = 0x10;
    static final int C_UNHOLD = 0x11;

    /** The call the frame was created for, when the creator knows it. */
    final Call _call;

    protected FullFrame(Call call, byte[] buf) {
        super(buf);
        _call = call;
    }

    /** Parses buf as a full frame, an IAX control frame when its type is 6. */
    public static FullFrame create(Call call, byte[] buf) {
        if (buf.length < HEADER) {
            throw new IllegalArgumentException("short full frame: " + buf.length);
        }
        if ((buf[10] & 0xff) == IAX) {
            return new ProtocolControlFrame(call, buf);
        }
        return new FullFrame(call, buf);
    }

    public Character getDcall() {
        return Character.valueOf((char) (((_buf[2] & 0x7f) << 8) | (_buf[3] & 0xff)));
    }

    public boolean isFullBit() {
        return _buf[0] < 0;
    }

    long getTimestamp() {
        return ((_buf[4] & 0xffL) << 24) | ((_buf[5] & 0xff) << 16) | ((_buf[6] & 0xff) << 8) | (_buf[7] & 0xff);
    }

    int getOseq() {
        return _buf[8] & 0xff;
    }

    int getIseq() {
        return _buf[9] & 0xff;
    }

    int getFrameType() {
        return _buf[10] & 0xff;
    }

    /** The subclass, decoded from its power-of-two form when the C bit is set. */
    int getSubclass() {
        int c = _buf[11] & 0xff;
        return (c & 0x80) != 0 ? 1 << (c & 0x7f) : c;
    }

    byte[] getData() {
        byte[] d = new byte[_buf.length - HEADER];
        System.arraycopy(_buf, HEADER, d, 0, d.length);
        return d;
    }

    private boolean isIax(int sub) {
        return getFrameType() == IAX && getSubclass() == sub;
    }

    public boolean isANew() {
        return isIax(ProtocolControlFrame.NEW);
    }

    public boolean isAPoke() {
        return isIax(ProtocolControlFrame.POKE);
    }

    public boolean isAck() {
        return isIax(ProtocolControlFrame.ACK);
    }

    /**
     * Writes a full frame. A subclass of 128 or more must be a power of two and is sent in its
     * C-bit form.
     */
    static ByteBuffer build(char scall, char dcall, long ts, int oseq, int iseq, int type, int subclass, byte[] data) {
        ByteBuffer b = new ByteBuffer(HEADER + (data != null ? data.length : 0));
        b.put16(0x8000 | (scall & 0x7fff));
        b.put16(dcall & 0x7fff);
        b.put32(ts);
        b.put8(oseq);
        b.put8(iseq);
        b.put8(type);
        b.put8(subclass < 0x80 ? subclass : 0x80 | Integer.numberOfTrailingZeros(subclass));
        if (data != null) {
            b.put(data);
        }
        return b;
    }
}
