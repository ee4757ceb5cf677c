package com.sb.sdk.sipmanager.iaxstack.util;

/**
 * <h2>ByteBuffer</h2>
 * <p>A growing big-endian byte writer for outgoing IAX2 frames. {@link #array()} is the backing
 * array and {@link #position()} the number of bytes written, which is the datagram length.</p>
 */
public class ByteBuffer {
    private byte[] buf;
    private int pos;

    public ByteBuffer(int capacity) {
        buf = new byte[Math.max(capacity, 16)];
    }

    public byte[] array() {
        return buf;
    }

    public int position() {
        return pos;
    }

    private void room(int n) {
        if (pos + n > buf.length) {
            byte[] b = new byte[Math.max(buf.length * 2, pos + n)];
            System.arraycopy(buf, 0, b, 0, pos);
            buf = b;
        }
    }

    public ByteBuffer put8(int v) {
        room(1);
        buf[pos++] = (byte) v;
        return this;
    }

    public ByteBuffer put16(int v) {
        return put8(v >> 8).put8(v);
    }

    public ByteBuffer put32(long v) {
        return put16((int) (v >> 16)).put16((int) v);
    }

    public ByteBuffer put(byte[] b) {
        room(b.length);
        System.arraycopy(b, 0, buf, pos, b.length);
        pos += b.length;
        return this;
    }

    /** Information element: id, length, value. */
    public ByteBuffer putIe(int id, byte[] value) {
        return put8(id).put8(value.length).put(value);
    }

    public ByteBuffer putIe(int id, String value) {
        return putIe(id, value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public ByteBuffer putIe16(int id, int value) {
        return put8(id).put8(2).put16(value);
    }

    public ByteBuffer putIe32(int id, long value) {
        return put8(id).put8(4).put32(value);
    }

    /** A copy of the bytes written so far. */
    public byte[] toBytes() {
        byte[] b = new byte[pos];
        System.arraycopy(buf, 0, b, 0, pos);
        return b;
    }
}
