/*
 * Parses the information elements of an IAX control frame once, when the frame is built, into a
 * map keyed by element id. The accessors then read that map as raw bytes, a UTF-8 string or an
 * unsigned big-endian number, and a missing element reads as null or -1. Parsing starts right
 * after the 12-byte full-frame header, so a frame with no payload has no elements.
 */
package com.sb.sdk.sipmanager.iaxstack.protocol;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * <h2>ProtocolControlFrame</h2>
 * <p>A full frame of type IAX (6), which drives registration, call set-up and tear-down,
 * transfer and keep-alives. Its payload is a list of information elements (id, length,
 * value).</p>
 */
public class ProtocolControlFrame extends FullFrame {
    // IAX frame subclasses
    static final int NEW = 0x01;
    static final int PING = 0x02;
    static final int PONG = 0x03;
    /**
     * NEW, POKE and ACK are also what FullFrame's isANew, isAPoke and isAck compare the subclass
     * against.
     */
    static final int ACK = 0x04;
    static final int HANGUP = 0x05;
    static final int REJECT = 0x06;
    static final int ACCEPT = 0x07;
    static final int AUTHREQ = 0x08;
    static final int AUTHREP = 0x09;
    static final int INVAL = 0x0a;
    static final int LAGRQ = 0x0b;
    static final int LAGRP = 0x0c;
    static final int REGREQ = 0x0d;
    static final int REGAUTH = 0x0e;
    static final int REGACK = 0x0f;
    static final int REGREJ = 0x10;
    static final int REGREL = 0x11;
    static final int TXREQ = 0x16;
    static final int TXCNT = 0x17;
    static final int TXACC = 0x18;
    static final int TXREADY = 0x19;
    static final int TXREL = 0x1a;
    static final int TXREJ = 0x1b;
    static final int QUELCH = 0x1c;
    static final int UNQUELCH = 0x1d;
    static final int POKE = 0x1e;
    static final int TRANSFER = 0x22;

    // Information elements
    static final int IE_CALLED_NUMBER = 0x01;
    static final int IE_CALLING_NUMBER = 0x02;
    static final int IE_CALLING_NAME = 0x04;
    static final int IE_USERNAME = 0x06;
    static final int IE_CAPABILITY = 0x08;
    static final int IE_FORMAT = 0x09;
    static final int IE_VERSION = 0x0b;
    static final int IE_AUTHMETHODS = 0x0e;
    static final int IE_CHALLENGE = 0x0f;
    static final int IE_MD5_RESULT = 0x10;
    static final int IE_APPARENT_ADDR = 0x12;
    static final int IE_REFRESH = 0x13;
    static final int IE_CALLNO = 0x15;
    static final int IE_CAUSE = 0x16;
    static final int IE_TRANSFERID = 0x1b;
    static final int IE_CAUSECODE = 0x2a;

    static final int AUTH_MD5 = 0x0002;

    /**
     * When an element id appears twice, put keeps only the later value.
     */
    private final Map<Integer, byte[]> _ies = new HashMap<Integer, byte[]>();

    ProtocolControlFrame(Call call, byte[] buf) {
        super(call, buf);
        int i = HEADER;
        // Each element needs at least its id and length bytes; a single trailing byte after the
        // last element is skipped silently.
        while (i + 2 <= buf.length) {
            int id = buf[i] & 0xff;
            int len = buf[i + 1] & 0xff;
            // An element whose stated length runs past the buffer rejects the whole frame, while a
            // length of 0 stores an empty array.
            if (i + 2 + len > buf.length) {
                throw new IllegalArgumentException("truncated information element " + id);
            }
            byte[] v = new byte[len];
            System.arraycopy(buf, i + 2, v, 0, len);
            _ies.put(id, v);
            i += 2 + len;
        }
    }

    byte[] getIe(int id) {
        return _ies.get(id);
    }

    String getIeString(int id) {
        byte[] v = _ies.get(id);
        return v == null ? null : new String(v, StandardCharsets.UTF_8);
    }

    /** An unsigned number of 1, 2 or 4 bytes, or -1 when the element is missing. */
    long getIeNumber(int id) {
        byte[] v = _ies.get(id);
        if (v == null) {
            return -1;
        }
        // The bytes are read big-endian, so a value of 0x01 0x2c gives 300, and an empty value
        // gives 0 rather than -1.
        long n = 0;
        for (byte b : v) {
            n = (n << 8) | (b & 0xff);
        }
        return n;
    }

    /** The TRANSFERID element of a transfer frame, or null. */
    public Integer getTransferId() {
        long id = getIeNumber(IE_TRANSFERID);
        // The cast keeps only the low 32 bits, so a 4-byte id of 0xffffffff comes back as Integer
        // -1.
        return id < 0 ? null : Integer.valueOf((int) id);
    }
}
