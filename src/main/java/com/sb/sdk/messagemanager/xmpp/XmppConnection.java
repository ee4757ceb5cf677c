/*
 * Runs one account's XMPP stream through Smack and mirrors what the server says into the
 * XmppAccount and its buddies, reporting each change to a Listener. connect() builds a fresh Smack
 * connection, registers every listener before connecting, logs in, then syncs roster, blocklist
 * and own presence in that order. Afterwards Smack threads drive the roster, subscribe, chat,
 * error and connection listeners, which share the account, the volatile connection field and the
 * wantedDisconnect flag with the calling thread. disconnect() and an error close both clear buddy
 * presences; only an error close that was not asked for reports the stream as lost.
 */
package com.sb.sdk.messagemanager.xmpp;

import android.util.Log;

import com.sb.sdk.messagemanager.entities.Presence;
import com.sb.sdk.messagemanager.entities.XmppAccount;
import com.sb.sdk.messagemanager.entities.XmppBuddy;
import com.sb.sdk.messagemanager.xmpp.jid.InvalidJidException;
import com.sb.sdk.messagemanager.xmpp.jid.Jid;
import com.sb.sdk.messagemanager.xmpp.stanzas.PresencePacket;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterGroup;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.roster.SubscribeListener;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.blocking.AllJidsUnblockedListener;
import org.jivesoftware.smackx.blocking.BlockingCommandManager;
import org.jivesoftware.smackx.blocking.JidsBlockedListener;
import org.jivesoftware.smackx.blocking.JidsUnblockedListener;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <h2>XmppConnection</h2>
 * <p>The client-to-server stream of one account. It logs in, keeps the account's roster,
 * presences and blocklist (XEP-0191) in step with the server, and sends and receives chat
 * messages. The wire protocol is handed on to Smack; what changes is reported to a
 * {@link Listener} (the XmppConnectionService). {@link #connect()} blocks, so it is run off the
 * main thread.</p>
 */
public class XmppConnection {

    private static final String TAG = "XmppConnection";
    /**
     * Resource requested at every login, so each connection of the same account asks for this one
     * resource name.
     */
    private static final String RESOURCE = "softphone";

    /**
     * What the connection reports. Calls come from the connection's own threads.
     */
    public interface Listener {
        void onStatusChanged(XmppAccount account);

        void onRosterChanged(XmppAccount account);

        void onPresenceChanged(XmppAccount account);

        void onBlocklistChanged(XmppAccount account, OnUpdateBlocklist.Status status);

        /**
         * Called only for chat messages that carry a body and whose sender parses as a Jid.
         */
        void onMessageReceived(XmppAccount account, Jid from, String body, String stanzaId);

        /**
         * from is null when the error stanza has no sender or the sender does not parse; error is
         * the condition name, or "error" when the stanza has no error element.
         */
        void onMessageError(XmppAccount account, Jid from, String stanzaId, String error);

        /**
         * The stream broke (not a wanted disconnect).
         */
        void onConnectionLost(XmppAccount account);
    }

    /**
     * <h2>Features</h2>
     * <p>What the server offers, as learnt after login.</p>
     */
    public static class Features {
        /**
         * Written by the thread running connect() and read from others, hence volatile; it stays
         * false until a login reaches the blocklist step.
         */
        private volatile boolean blocking = false;

        public boolean blocking() {
            return blocking;
        }
    }

    private final XmppAccount account;
    private final Listener listener;
    private final Features features = new Features();
    /**
     * Replaced on each connect() and set to null on disconnect or error close; methods copy it to
     * a local first so one call works on a single value even if another thread clears the field.
     */
    private volatile XMPPTCPConnection connection;
    /**
     * True while a close is expected, so connectionClosedOnError does not report it as a lost
     * connection.
     */
    private volatile boolean wantedDisconnect = false;

    public XmppConnection(XmppAccount account, Listener listener) {
        this.account = account;
        this.listener = listener;
    }

    public Features getFeatures() {
        return features;
    }

    public boolean isConnected() {
        XMPPTCPConnection c = connection;
        // Connected here means logged in, not just a TCP stream, the same test requireConnection
        // uses.
        return c != null && c.isAuthenticated();
    }

    /**
     * Connects and logs in, loads roster and blocklist and sends the account's presence. Returns
     * false when that fails (the account is then OFFLINE; a wrong password is one such case).
     */
    public boolean connect() {
        // Cleared first so that an error close of this new stream is reported as lost.
        wantedDisconnect = false;
        setStatus(XmppAccount.State.CONNECTING);
        try {
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(account.getJid().getLocalpart(), account.getPassword())
                    .setXmppDomain(account.getJid().getDomainpart())
                    .setHostAddress(InetAddress.getByName(account.getHostname()))
                    .setPort(account.getPort())
                    .setResource(RESOURCE)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible)
                    .setSendPresence(false)
                    .build();
            XMPPTCPConnection c = new XMPPTCPConnection(config);
            // Stored before connect() so the listeners, which read the field, already see this
            // stream when the first pushes arrive.
            connection = c;
            Roster roster = Roster.getInstanceFor(c);
            // Manual mode leaves each incoming subscribe request to subscribeListener instead of
            // Smack answering it by itself.
            roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
            // Listeners are registered before connect() and login() so roster pushes, presences
            // and messages that arrive right after login are not missed.
            roster.addRosterListener(rosterListener);
            roster.addSubscribeListener(subscribeListener);
            ChatManager.getInstanceFor(c).addIncomingListener(incomingListener);
            c.addAsyncStanzaListener(errorListener, MessageTypeFilter.ERROR);
            c.addConnectionListener(connectionListener);
            c.connect();
            c.login();
            // Waits for the full roster so syncRoster sees every entry, not a partial list.
            roster.reloadAndWait();
            syncRoster(roster);
            loadBlocklist(c);
            sendOwnPresence();
            setStatus(XmppAccount.State.ONLINE);
            Log.i(TAG, "connect| " + account.getJid() + " online");
            return true;
        } catch (Exception e) {
            Log.w(TAG, "connect| " + account.getJid() + " failed: " + e);
            XMPPTCPConnection c = connection;
            // Set before closing the half-open stream so that the error listener, if it fires for
            // this close, does not report a lost connection.
            wantedDisconnect = true;
            if (c != null) {
                c.disconnect();
            }
            connection = null;
            // The state depends on whether the account is enabled: e.g. an enabled account whose
            // password is wrong ends OFFLINE, one disabled meanwhile ends DISABLED.
            setStatus(account.isEnabled() ? XmppAccount.State.OFFLINE : XmppAccount.State.DISABLED);
            return false;
        }
    }

    /**
     * Closes the stream (an unavailable presence is sent first).
     */
    public void disconnect() {
        wantedDisconnect = true;
        XMPPTCPConnection c = connection;
        // Cleared before closing so that listener callbacks fired by the close find no connection
        // and skip their work.
        connection = null;
        if (c != null) {
            c.disconnect();
        }
        clearPresences();
        setStatus(account.isEnabled() ? XmppAccount.State.OFFLINE : XmppAccount.State.DISABLED);
    }

    /**
     * Sends the account's own status (availability and text) to the server.
     */
    public void sendOwnPresence() throws Exception {
        XMPPTCPConnection c = connection;
        // Returns quietly when there is no stream, unlike the send methods below, which throw
        // through requireConnection; it does not check login, since connect() calls it before the
        // account is ONLINE.
        if (c == null) {
            return;
        }
        org.jivesoftware.smack.packet.Presence.Mode mode;
        switch (account.getPresenceStatus()) {
            case CHAT:
                mode = org.jivesoftware.smack.packet.Presence.Mode.chat;
                break;
            case AWAY:
                mode = org.jivesoftware.smack.packet.Presence.Mode.away;
                break;
            case XA:
                mode = org.jivesoftware.smack.packet.Presence.Mode.xa;
                break;
            case DND:
                mode = org.jivesoftware.smack.packet.Presence.Mode.dnd;
                break;
            // Any other status, e.g. plain online, is sent as mode available.
            default:
                mode = org.jivesoftware.smack.packet.Presence.Mode.available;
                break;
        }
        c.sendStanza(c.getStanzaFactory().buildPresenceStanza()
                .ofType(org.jivesoftware.smack.packet.Presence.Type.available)
                .setMode(mode)
                .setStatus(account.getPresenceStatusMessage())
                .build());
    }

    /**
     * Sends a subscription presence (subscribe, subscribed, unsubscribe, unsubscribed).
     */
    public void sendPresencePacket(PresencePacket packet) throws Exception {
        // Throws IllegalStateException when not logged in.
        XMPPTCPConnection c = requireConnection();
        c.sendStanza(c.getStanzaFactory().buildPresenceStanza()
                .to(packet.getTo())
                .ofType(org.jivesoftware.smack.packet.Presence.Type.valueOf(packet.getType()))
                .build());
    }

    /**
     * Sends a chat message and returns its stanza id.
     */
    public String sendMessage(Jid to, String body) throws Exception {
        XMPPTCPConnection c = requireConnection();
        Message message = c.getStanzaFactory().buildMessageStanza()
                .to(to.toString())
                .ofType(Message.Type.chat)
                .setBody(body)
                .build();
        c.sendStanza(message);
        // The id comes from the built stanza, so it can be matched later against the stanzaId in
        // onMessageError or in a reply.
        return message.getStanzaId();
    }

    /**
     * Adds the buddy to the server roster under its display name.
     */
    public void addToRoster(XmppBuddy buddy) throws Exception {
        Roster.getInstanceFor(requireConnection()).createItem(JidCreate.bareFrom(buddy.getJid().toString()),
                buddy.getDisplayName(), null);
    }

    /**
     * Removes the buddy from the server roster; this also ends both subscriptions.
     */
    public void removeFromRoster(XmppBuddy buddy) throws Exception {
        Roster roster = Roster.getInstanceFor(requireConnection());
        RosterEntry entry = roster.getEntry(JidCreate.bareFrom(buddy.getJid().toString()));
        // A buddy with no server entry is left alone and nothing is sent.
        if (entry != null) {
            roster.removeEntry(entry);
        }
    }

    public void block(Jid jid, boolean block) throws Exception {
        // The resource is stripped first, so blocking a@b/phone blocks all of a@b.
        List<org.jxmpp.jid.Jid> jids = Collections.<org.jxmpp.jid.Jid>singletonList(JidCreate.from(jid.toBareJid().toString()));
        BlockingCommandManager manager = BlockingCommandManager.getInstanceFor(requireConnection());
        if (block) {
            manager.blockContacts(jids);
        } else {
            manager.unblockContacts(jids);
        }
    }

    /**
     * Every send or change of server state goes through here, so callers get an
     * IllegalStateException instead of a stanza sent on a closed or unauthenticated stream.
     */
    private XMPPTCPConnection requireConnection() throws IllegalStateException {
        XMPPTCPConnection c = connection;
        if (c == null || !c.isAuthenticated()) {
            throw new IllegalStateException(account.getJid() + " is not connected");
        }
        return c;
    }

    private void setStatus(XmppAccount.State state) {
        // Notifies only on a real change; e.g. two failed connects in a row report OFFLINE once.
        if (account.getStatus() != state) {
            account.setStatus(state);
            listener.onStatusChanged(account);
        }
    }

    private void clearPresences() {
        for (XmppBuddy buddy : account.getRoster().getContacts()) {
            // Only active buddies lose their presences and get a last-seen time of now, so
            // inactive buddies keep their old last-seen value.
            if (buddy.isActive()) {
                buddy.getPresences().clearPresences();
                buddy.setLastseen(System.currentTimeMillis());
            }
        }
    }

    private void loadBlocklist(XMPPConnection c) throws Exception {
        BlockingCommandManager manager = BlockingCommandManager.getInstanceFor(c);
        // Without server support the method returns before reading the list or adding listeners,
        // so for this connection blocklist changes are neither loaded nor reported.
        features.blocking = manager.isSupportedByServer();
        if (!features.blocking) {
            return;
        }
        List<org.jxmpp.jid.Jid> blocked = manager.getBlockList();
        // Cleared before the server list is applied so that JIDs unblocked while offline do not
        // stay blocked locally.
        account.clearBlocklist();
        for (org.jxmpp.jid.Jid jid : blocked) {
            Jid own = toJid(jid);
            // Server entries that do not parse as a Jid are skipped, not fatal.
            if (own != null) {
                account.setBlocked(own, true);
            }
        }
        // These listeners keep the account in step with blocklist pushes and report each batch
        // once, after all its JIDs are applied.
        manager.addJidsBlockedListener(new JidsBlockedListener() {
            @Override
            public void onJidsBlocked(List<org.jxmpp.jid.Jid> jids) {
                for (org.jxmpp.jid.Jid jid : jids) {
                    Jid own = toJid(jid);
                    if (own != null) {
                        account.setBlocked(own, true);
                    }
                }
                listener.onBlocklistChanged(account, OnUpdateBlocklist.Status.BLOCKED);
            }
        });
        manager.addJidsUnblockedListener(new JidsUnblockedListener() {
            @Override
            public void onJidsUnblocked(List<org.jxmpp.jid.Jid> jids) {
                for (org.jxmpp.jid.Jid jid : jids) {
                    Jid own = toJid(jid);
                    if (own != null) {
                        account.setBlocked(own, false);
                    }
                }
                listener.onBlocklistChanged(account, OnUpdateBlocklist.Status.UNBLOCKED);
            }
        });
        manager.addAllJidsUnblockedListener(new AllJidsUnblockedListener() {
            @Override
            public void onAllJidsUnblocked() {
                account.clearBlocklist();
                listener.onBlocklistChanged(account, OnUpdateBlocklist.Status.UNBLOCKED);
            }
        });
    }

    /**
     * Copies every server roster item into the account's roster; buddies the server no longer
     * lists leave the roster.
     */
    private void syncRoster(Roster roster) {
        // Holds the parsed JIDs of every server entry; since Jid lowercases local and domain
        // parts, User@Host and user@host match here.
        Set<Jid> inRoster = new HashSet<>();
        for (RosterEntry entry : roster.getEntries()) {
            XmppBuddy buddy = applyEntry(entry);
            if (buddy != null) {
                inRoster.add(buddy.getJid());
            }
        }
        // Buddies missing from the server roster stay in the account but lose their roster flags;
        // e.g. server entries for a and b with a local buddy c leaves c with IN_ROSTER, FROM, TO
        // and ASKING reset.
        for (XmppBuddy buddy : account.getRoster().getContacts()) {
            if (!inRoster.contains(buddy.getJid())) {
                leaveRoster(buddy);
            }
        }
        listener.onRosterChanged(account);
    }

    /**
     * Sets a buddy's roster flags from one server entry and returns it, or null when the entry's
     * JID does not parse; used both at login sync and for roster pushes.
     */
    private XmppBuddy applyEntry(RosterEntry entry) {
        Jid jid = toJid(entry.getJid());
        if (jid == null) {
            return null;
        }
        XmppBuddy buddy = account.getRoster().getContact(jid);
        buddy.setServerName(entry.getName());
        buddy.setOption(XmppBuddy.OPTION_IN_ROSTER);
        RosterPacket.ItemType type = entry.getType();
        // Maps the subscription type to the two flags: "to" sets theirs only, "from" sets ours
        // only, "both" sets both, "none" neither.
        boolean theirs = type == RosterPacket.ItemType.to || type == RosterPacket.ItemType.both;
        boolean ours = type == RosterPacket.ItemType.from || type == RosterPacket.ItemType.both;
        if (theirs) {
            buddy.setOption(XmppBuddy.OPTION_FROM);
        } else {
            buddy.resetOption(XmppBuddy.OPTION_FROM);
        }
        if (ours) {
            buddy.setOption(XmppBuddy.OPTION_TO);
            // Once the buddy has our presence a pending request from them is settled, so that flag
            // is cleared.
            buddy.resetOption(XmppBuddy.OPTION_PENDING_SUBSCRIPTION_REQUEST);
        } else {
            buddy.resetOption(XmppBuddy.OPTION_TO);
        }
        // ASKING marks our own request still open: type none with pending sets it, while type to
        // resets it even if Smack still reports pending.
        if (entry.isSubscriptionPending() && !theirs) {
            buddy.setOption(XmppBuddy.OPTION_ASKING);
        } else {
            buddy.resetOption(XmppBuddy.OPTION_ASKING);
        }
        List<String> groups = new ArrayList<>();
        for (RosterGroup group : entry.getGroups()) {
            groups.add(group.getName());
        }
        // Groups are replaced, not merged, so a group removed on the server leaves the buddy too.
        buddy.setGroups(groups);
        return buddy;
    }

    /**
     * Resets only the roster flags; the buddy, its presences and its PENDING_SUBSCRIPTION_REQUEST
     * and PREEMPTIVE_GRANT options stay.
     */
    private void leaveRoster(XmppBuddy buddy) {
        buddy.resetOption(XmppBuddy.OPTION_IN_ROSTER);
        buddy.resetOption(XmppBuddy.OPTION_FROM);
        buddy.resetOption(XmppBuddy.OPTION_TO);
        buddy.resetOption(XmppBuddy.OPTION_ASKING);
    }

    /**
     * Turns a Smack JID into this code's Jid through its text, returning null when it does not
     * parse so callers can skip that address.
     */
    private static Jid toJid(org.jxmpp.jid.Jid jid) {
        try {
            return Jid.fromString(jid.toString());
        } catch (InvalidJidException e) {
            Log.w(TAG, "toJid| " + jid + ": " + e.getMessage());
            return null;
        }
    }

    private final RosterListener rosterListener = new RosterListener() {
        @Override
        public void entriesAdded(Collection<org.jxmpp.jid.Jid> addresses) {
            // New entries are handled like updates, since both reread the entry from the roster.
            entriesUpdated(addresses);
        }

        @Override
        public void entriesUpdated(Collection<org.jxmpp.jid.Jid> addresses) {
            XMPPTCPConnection c = connection;
            // Pushes arriving after disconnect or an error close, when the field is null, are
            // ignored.
            if (c == null) {
                return;
            }
            Roster roster = Roster.getInstanceFor(c);
            for (org.jxmpp.jid.Jid address : addresses) {
                // The bare JID is used so a full JID in the push still finds its roster entry; a
                // JID with no entry is skipped.
                RosterEntry entry = roster.getEntry(address.asBareJid());
                if (entry != null) {
                    applyEntry(entry);
                }
            }
            listener.onRosterChanged(account);
        }

        @Override
        public void entriesDeleted(Collection<org.jxmpp.jid.Jid> addresses) {
            for (org.jxmpp.jid.Jid address : addresses) {
                Jid jid = toJid(address);
                // Uses getContactIfKnown, so a deletion only touches a buddy already in the
                // account's roster.
                XmppBuddy buddy = jid == null ? null : account.getRoster().getContactIfKnown(jid);
                if (buddy != null) {
                    leaveRoster(buddy);
                }
            }
            listener.onRosterChanged(account);
        }

        @Override
        public void presenceChanged(org.jivesoftware.smack.packet.Presence presence) {
            Jid from = toJid(presence.getFrom());
            if (from == null) {
                return;
            }
            XmppBuddy buddy = account.getRoster().getContact(from);
            if (presence.isAvailable()) {
                org.jivesoftware.smack.packet.Presence.Mode mode = presence.getMode();
                // Smack's available mode or no mode maps to no show value; any other mode passes
                // its enum name, e.g. away gives "away" to fromShowString.
                String show = mode == null || mode == org.jivesoftware.smack.packet.Presence.Mode.available ? null : mode.name();
                buddy.getPresences().updatePresence(from.getResourcepart(),
                        new Presence(Presence.Status.fromShowString(show), presence.getStatus()));
            } else {
                // An unavailable presence removes only the sender's resource and stamps last seen;
                // the buddy's other resources stay.
                buddy.getPresences().removePresence(from.getResourcepart());
                buddy.setLastseen(System.currentTimeMillis());
            }
            listener.onPresenceChanged(account);
        }
    };

    /**
     * A buddy who asks for our presence is granted at once when we granted it beforehand;
     * otherwise the request waits for the user (option PENDING_SUBSCRIPTION_REQUEST).
     */
    private final SubscribeListener subscribeListener = new SubscribeListener() {
        @Override
        public SubscribeAnswer processSubscribe(org.jxmpp.jid.Jid from, org.jivesoftware.smack.packet.Presence presence) {
            Jid jid = toJid(from);
            if (jid == null) {
                // A sender that does not parse as a Jid is denied outright.
                return SubscribeAnswer.Deny;
            }
            XmppBuddy buddy = account.getRoster().getContact(jid);
            // PREEMPTIVE_GRANT is used up by one request, so a later request from the same buddy
            // waits for the user again.
            if (buddy.getOption(XmppBuddy.OPTION_PREEMPTIVE_GRANT)) {
                buddy.resetOption(XmppBuddy.OPTION_PREEMPTIVE_GRANT);
                buddy.resetOption(XmppBuddy.OPTION_PENDING_SUBSCRIPTION_REQUEST);
                listener.onRosterChanged(account);
                return SubscribeAnswer.Approve;
            }
            buddy.setOption(XmppBuddy.OPTION_PENDING_SUBSCRIPTION_REQUEST);
            listener.onRosterChanged(account);
            // Returning no answer means this listener neither approves nor denies; the request is
            // only marked pending for the user.
            return null;
        }
    };

    private final IncomingChatMessageListener incomingListener = new IncomingChatMessageListener() {
        @Override
        public void newIncomingMessage(EntityBareJid from, Message message, Chat chat) {
            Jid jid = toJid(from);
            // Messages without a body are not reported.
            if (jid != null && message.getBody() != null) {
                listener.onMessageReceived(account, jid, message.getBody(), message.getStanzaId());
            }
        }
    };

    private final StanzaListener errorListener = new StanzaListener() {
        @Override
        public void processStanza(Stanza stanza) {
            // Registered with MessageTypeFilter.ERROR, so it sees only message stanzas of type
            // error.
            Jid jid = stanza.getFrom() == null ? null : toJid(stanza.getFrom());
            listener.onMessageError(account, jid, stanza.getStanzaId(),
                    stanza.getError() == null ? "error" : stanza.getError().getCondition().toString());
        }
    };

    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void connectionClosed() {
            // A normal close only clears presences; the status is set by disconnect() or by
            // connect()'s failure path.
            clearPresences();
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            Log.w(TAG, "connectionClosedOnError| " + account.getJid() + ": " + e);
            // Presences are cleared on every error close, wanted or not, since none can be trusted
            // without a stream.
            clearPresences();
            if (!wantedDisconnect) {
                // Dropping the connection makes isConnected false and requireConnection throw
                // until connect() runs again.
                connection = null;
                setStatus(XmppAccount.State.OFFLINE);
                listener.onConnectionLost(account);
            }
        }
    };
}
