package com.sb.sdk.messagemanager.xmpp.stanzas;

/**
 * <h2>PresencePacket</h2>
 * <p>A &lt;presence/&gt; stanza addressed to one JID, with a type such as subscribe, subscribed,
 * unsubscribe or unsubscribed. Made by the PresenceGenerator and sent through
 * XmppConnectionService.sendPresencePacket.</p>
 */
public class PresencePacket extends AbstractStanza {

    public PresencePacket(String to, String type) {
        super("presence");
        setAttribute("to", to);
        setAttribute("type", type);
    }

    public String getTo() {
        return getAttribute("to");
    }

    public String getType() {
        return getAttribute("type");
    }
}
