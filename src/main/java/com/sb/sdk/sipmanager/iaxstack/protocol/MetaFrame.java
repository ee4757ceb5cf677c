package com.sb.sdk.sipmanager.iaxstack.protocol;

import com.sb.sdk.sipmanager.iaxstack.IAX;

import java.util.ArrayList;
import java.util.Collection;

/**
 * <h2>MetaFrame</h2>
 * <p>A meta frame (its first 16 bits are 0). Only the trunk command is understood: its entries
 * are unpacked into {@link MiniFrame}s, each joined to its call by source call number. Other
 * meta frames (video) give no mini frames.</p>
 */
public class MetaFrame extends Frame {
    private static final int META_TRUNK = 1;

    private final ArrayList<MiniFrame> _minis = new ArrayList<MiniFrame>();

    MetaFrame(byte[] buf) {
        super(buf);
        if (buf.length < 8 || (buf[2] & 0x80) != 0 || (buf[2] & 0x7f) != META_TRUNK) {
            return;
        }
        boolean timestamps = (buf[3] & 0x01) != 0;
        int i = 8;
        while (i + 4 <= buf.length) {
            byte[] mini;
            int len;
            if (timestamps) {
                // length, R + source call number, mini timestamp, data
                len = ((buf[i] & 0xff) << 8) | (buf[i + 1] & 0xff);
                if (i + 6 + len > buf.length) break;
                mini = new byte[4 + len];
                System.arraycopy(buf, i + 2, mini, 0, 4 + len);
                i += 6 + len;
            } else {
                // R + source call number, length, data; the meta timestamp stands for all
                len = ((buf[i + 2] & 0xff) << 8) | (buf[i + 3] & 0xff);
                if (i + 4 + len > buf.length) break;
                mini = new byte[4 + len];
                mini[0] = buf[i];
                mini[1] = buf[i + 1];
                mini[2] = buf[6];
                mini[3] = buf[7];
                System.arraycopy(buf, i + 4, mini, 4, len);
                i += 4 + len;
            }
            mini[0] &= 0x7f;
            MiniFrame mf = new MiniFrame(mini);
            mf._call = IAX.findCall(mf.getScall());
            _minis.add(mf);
        }
    }

    public Collection<MiniFrame> getMiniFrames() {
        return _minis;
    }
}
