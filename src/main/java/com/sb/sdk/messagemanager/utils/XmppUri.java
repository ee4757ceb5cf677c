package com.sb.sdk.messagemanager.utils;

import android.net.Uri;
import android.util.Log;

import com.sb.sdk.messagemanager.xmpp.jid.InvalidJidException;
import com.sb.sdk.messagemanager.xmpp.jid.Jid;

import java.util.ArrayList;
import java.util.List;

/**
 * <h2>XmppUri</h2>
 * <p>An <code>xmpp:</code> address as in a link or a scanned code, e.g.
 * <code>xmpp:1001@localhost?omemo-sid-1234=05ab...;omemo-sid-77=05cd...</code>: a JID and the key
 * fingerprints that come with it.</p>
 */
public class XmppUri {

    private static final String TAG = "XmppUri";
    private static final String FINGERPRINT_PREFIX = "omemo-sid-";

    private Jid jid;
    private final List<String> fingerprints = new ArrayList<>();

    public XmppUri(Uri uri) {
        String text = uri.toString();
        if (text.startsWith("xmpp:")) {
            text = text.substring("xmpp:".length());
        }
        String query = null;
        int q = text.indexOf('?');
        if (q >= 0) {
            query = text.substring(q + 1);
            text = text.substring(0, q);
        }
        try {
            jid = Jid.fromString(Uri.decode(text));
        } catch (InvalidJidException e) {
            Log.w(TAG, "no jid in " + uri);
            jid = null;
        }
        if (query != null) {
            for (String pair : query.split(";")) {
                int eq = pair.indexOf('=');
                if (pair.startsWith(FINGERPRINT_PREFIX) && eq > 0 && eq < pair.length() - 1) {
                    fingerprints.add(pair.substring(eq + 1).toLowerCase());
                }
            }
        }
    }

    /**
     * The JID of the address, or null when it has none.
     */
    public Jid getJid() {
        return jid;
    }

    public boolean hasFingerprints() {
        return !fingerprints.isEmpty();
    }

    public List<String> getFingerprints() {
        return fingerprints;
    }
}
