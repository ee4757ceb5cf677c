package com.sb.sdk.messagemanager.entities;

import com.sb.sdk.messagemanager.xmpp.jid.Jid;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <h2>Roster</h2>
 * <p>The buddies of one account, keyed by bare JID: the server roster's items and the other
 * JIDs the account dealt with (not shown in the roster).</p>
 */
public class Roster {

    private final XmppAccount account;
    private final ConcurrentHashMap<Jid, XmppBuddy> contacts = new ConcurrentHashMap<>();

    public Roster(XmppAccount account) {
        this.account = account;
    }

    public List<XmppBuddy> getContacts() {
        return new ArrayList<>(contacts.values());
    }

    /**
     * The buddy of this JID; one that is not yet known is made (outside the roster) and kept.
     */
    public XmppBuddy getContact(Jid jid) {
        Jid bare = jid.toBareJid();
        XmppBuddy buddy = contacts.get(bare);
        if (buddy == null) {
            buddy = new XmppBuddy(account, bare);
            XmppBuddy earlier = contacts.putIfAbsent(bare, buddy);
            if (earlier != null) {
                buddy = earlier;
            }
        }
        return buddy;
    }

    /**
     * The buddy of this JID, or null when it is not known.
     */
    public XmppBuddy getContactIfKnown(Jid jid) {
        return contacts.get(jid.toBareJid());
    }

    public void putContact(XmppBuddy buddy) {
        contacts.put(buddy.getJid(), buddy);
    }
}
