package com.sb.sdk.sipmanager.iaxstack.protocol;

/**
 * <h2>Frame</h2>
 * <p>A received IAX2 datagram (RFC 5456). The first bit tells a full frame (F = 1) from a mini
 * frame; a mini frame whose source call number is 0 is a meta (trunk) frame.
 * {@link #createFrame(byte[])} picks the subclass.</p>
 */
public class Frame {
    /** The raw datagram. */
    protected final byte[] _buf;
    protected final Character _scall;

    protected Frame(byte[] buf) {
        _buf = buf;
        _scall = Character.valueOf((char) (((buf[0] & 0x7f) << 8) | (buf[1] & 0xff)));
    }

    public static Frame createFrame(byte[] buf) {
        if (buf[0] < 0) {
            return FullFrame.create(null, buf);
        }
        if (buf[0] == 0 && buf[1] == 0) {
            return new MetaFrame(buf);
        }
        return new MiniFrame(buf);
    }

    /** Source call number: the sender's own number for the call. */
    public Character getScall() {
        return _scall;
    }
}
