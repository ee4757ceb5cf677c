package com.sb.sdk.messagemanager.services;

import com.sb.sdk.messagemanager.entities.XmppBuddy;
import com.sb.sdk.messagemanager.xmpp.stanzas.PresencePacket;

/**
 * <h2>PresenceGenerator</h2>
 * <p>Makes the subscription presences a buddy screen sends: ask for, or stop, the buddy's
 * presence; grant, or withdraw, ours.</p>
 */
public class PresenceGenerator {

    public PresencePacket requestPresenceUpdatesFrom(XmppBuddy buddy) {
        return new PresencePacket(buddy.getJid().toBareJid().toString(), "subscribe");
    }

    public PresencePacket stopPresenceUpdatesFrom(XmppBuddy buddy) {
        return new PresencePacket(buddy.getJid().toBareJid().toString(), "unsubscribe");
    }

    public PresencePacket sendPresenceUpdatesTo(XmppBuddy buddy) {
        return new PresencePacket(buddy.getJid().toBareJid().toString(), "subscribed");
    }

    public PresencePacket stopPresenceUpdatesTo(XmppBuddy buddy) {
        return new PresencePacket(buddy.getJid().toBareJid().toString(), "unsubscribed");
    }
}
