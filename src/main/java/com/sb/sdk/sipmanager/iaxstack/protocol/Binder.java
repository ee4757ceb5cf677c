package com.sb.sdk.sipmanager.iaxstack.protocol;

import com.sb.sdk.sipmanager.iaxstack.util.ByteBuffer;

import java.net.InetSocketAddress;

/**
 * <h2>Binder</h2>
 * <p>The UDP side of the IAX2 stack as the {@link Friend}s see it: it owns the socket and the
 * table of friends, sends their frames and hands received datagrams to them.</p>
 */
public abstract class Binder {

    public abstract void register(int friendId, String username, String password, String host, boolean buildRegister);

    public abstract void unregister(int friendId, IaxAccountState iaxAction);

    public abstract void stop();

    /** Sends buffer.array()[0 .. buffer.position()) to iad. */
    public abstract void send(Friend f, InetSocketAddress iad, ByteBuffer buffer);

    public abstract void removeFriend(InetSocketAddress iad, int id);

    /** The listener events are given to (the binder may wrap it). */
    public abstract Iax2EventListener getGuiEventSender(Iax2EventListener lis);

    /**
     * Hex digits of b, two per byte, with sep (if not null) between bytes.
     */
    public String enHex(byte[] b, Character sep) {
        StringBuilder s = new StringBuilder(b.length * 3);
        for (int i = 0; i < b.length; i++) {
            if (i > 0 && sep != null) {
                s.append(sep.charValue());
            }
            s.append(Character.forDigit((b[i] >> 4) & 0xf, 16)).append(Character.forDigit(b[i] & 0xf, 16));
        }
        return s.toString();
    }
}
