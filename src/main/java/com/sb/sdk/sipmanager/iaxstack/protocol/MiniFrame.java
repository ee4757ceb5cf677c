package com.sb.sdk.sipmanager.iaxstack.protocol;

/**
 * <h2>MiniFrame</h2>
 * <p>A voice mini frame: source call number, 16-bit timestamp, then audio in the call's
 * negotiated format. The ones unpacked from a trunk frame carry the call they belong to.</p>
 */
public class MiniFrame extends Frame {
    /** The call found for the source call number (set for frames from a meta frame). */
    public Call _call;

    MiniFrame(byte[] buf) {
        super(buf);
    }

    public byte[] getBuffer() {
        return _buf;
    }
}
