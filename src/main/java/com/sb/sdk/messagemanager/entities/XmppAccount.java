/*
 * Keeps one XMPP account's stored settings, its runtime connection state and its per-account
 * roster and blocklist. A new account comes from the public constructor, a stored one from
 * fromDataModel, and toDataModel writes the settings back as an AccountDataModel. Options are a
 * bit field indexed by option number. The connection and the state are volatile and set from
 * outside through their setters, and isOnlineAndConnected reads both.
 */
package com.sb.sdk.messagemanager.entities;

import android.util.Log;

import com.sb.sdk.messagemanager.persistance.datamodel.AccountDataModel;
import com.sb.sdk.messagemanager.xmpp.XmppConnection;
import com.sb.sdk.messagemanager.xmpp.jid.InvalidJidException;
import com.sb.sdk.messagemanager.xmpp.jid.Jid;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * <h2>XmppAccount</h2>
 * <p>An XMPP login (<code>extension@server</code>) made from a profile of the app: its
 * credentials, its connection state, its roster and the server's blocklist. Rows of the accounts
 * table; the profile id is kept in the row's keys (JSON).</p>
 */
public class XmppAccount {

    private static final String TAG = "XmppAccount";

    /** Set while the user has switched the account off: it does not connect. */
    public static final int OPTION_DISABLED = 1;

    /**
     * Also used whenever the stored port is zero or negative.
     */
    public static final int DEFAULT_PORT = 5222;
    /**
     * Key of the profile id inside the JSON text kept in the row's keys column.
     */
    private static final String KEY_PROFILE_ID = "profile_id";

    public enum State {
        DISABLED,
        OFFLINE,
        CONNECTING,
        ONLINE
    }

    private String uuid;
    private Jid jid;
    private String password = "";
    private String hostname = "";
    private int port = DEFAULT_PORT;
    private int options = 0;
    /**
     * -1 means no profile; fromDataModel also leaves -1 when the key is missing or the JSON cannot
     * be read.
     */
    private int profileId = -1;
    private String rosterVersion = "";
    private Presence.Status presenceStatus = Presence.Status.ONLINE;
    private String presenceStatusMessage = null;
    /**
     * Volatile so a state set on one thread is seen by readers on others.
     */
    private volatile State status = State.OFFLINE;
    private final Roster roster = new Roster(this);
    /**
     * Holds bare JIDs only; isBlocked and setBlocked reduce their argument first, so a JID with a
     * resource matches its bare entry.
     */
    private final Set<Jid> blocklist = new CopyOnWriteArraySet<>();
    private volatile XmppConnection xmppConnection;

    /**
     * An account with no address; stands in where a buddy has no account yet.
     */
    public XmppAccount() {
        this.uuid = "";
        this.jid = Jid.NONE;
    }

    /**
     * A new account for <code>username@server</code>, reached at that server on port 5222.
     */
    public XmppAccount(Jid jid, String password, int profileId) {
        this.uuid = UUID.randomUUID().toString();
        // The account always keeps the bare JID, and the host defaults to the JID's domain.
        this.jid = jid.toBareJid();
        this.password = password == null ? "" : password;
        this.hostname = jid.getDomainpart();
        this.profileId = profileId;
    }

    public String getUuid() {
        return uuid;
    }

    public Jid getJid() {
        return jid;
    }

    public void setJid(Jid jid) {
        this.jid = jid.toBareJid();
        // Changing the JID also resets the host to the new domain, dropping any other hostname.
        this.hostname = jid.getDomainpart();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    /**
     * The host the connection goes to; by default the JID's domain.
     */
    public String getHostname() {
        return hostname == null || hostname.isEmpty() ? jid.getDomainpart() : hostname;
    }

    public int getPort() {
        return port <= 0 ? DEFAULT_PORT : port;
    }

    public int getProfileId() {
        return profileId;
    }

    public Roster getRoster() {
        return roster;
    }

    public State getStatus() {
        return status;
    }

    public void setStatus(State status) {
        this.status = status;
    }

    public boolean isOptionSet(int option) {
        // The option number is a bit index: OPTION_DISABLED (1) tests mask 2, so an options value
        // of 2 means disabled.
        return (options & (1 << option)) != 0;
    }

    public void setOption(int option, boolean value) {
        if (value) {
            options |= 1 << option;
        } else {
            options &= ~(1 << option);
        }
    }

    public boolean isEnabled() {
        return !isOptionSet(OPTION_DISABLED);
    }

    /**
     * Null while the account has no connection.
     */
    public XmppConnection getXmppConnection() {
        return xmppConnection;
    }

    public void setXmppConnection(XmppConnection xmppConnection) {
        this.xmppConnection = xmppConnection;
    }

    public boolean isOnlineAndConnected() {
        // The volatile field is read once, so the null check and isConnected use the same
        // connection object.
        XmppConnection connection = xmppConnection;
        return status == State.ONLINE && connection != null && connection.isConnected();
    }

    public Presence.Status getPresenceStatus() {
        return presenceStatus;
    }

    public String getPresenceStatusMessage() {
        return presenceStatusMessage;
    }

    public void setPresenceStatus(Presence.Status status, String message) {
        this.presenceStatus = status;
        this.presenceStatusMessage = message;
    }

    public boolean isBlocked(Jid jid) {
        return jid != null && blocklist.contains(jid.toBareJid());
    }

    public void setBlocked(Jid jid, boolean blocked) {
        if (blocked) {
            blocklist.add(jid.toBareJid());
        } else {
            blocklist.remove(jid.toBareJid());
        }
    }

    public void clearBlocklist() {
        blocklist.clear();
    }

    public AccountDataModel toDataModel() {
        String keys = "{}";
        try {
            // Gives e.g. {"profile_id":7}; if building it fails, "{}" is stored and the profile id
            // reads back as -1.
            keys = new JSONObject().put(KEY_PROFILE_ID, profileId).toString();
        } catch (JSONException e) {
            Log.e(TAG, "toDataModel| " + e);
        }
        // Stores the effective host and port, so an empty hostname is saved as the domain and a
        // non-positive port as 5222; the presence status is saved by its enum name.
        return new AccountDataModel(uuid, jid.getLocalpart(), jid.getDomainpart(), password, options,
                rosterVersion, keys, "", "", getHostname(), getPort(),
                presenceStatus.name(), presenceStatusMessage);
    }

    public static XmppAccount fromDataModel(AccountDataModel model) throws InvalidJidException {
        XmppAccount account = new XmppAccount();
        account.uuid = model.getUuid();
        // A stored username and server that do not form a valid JID end the load with
        // InvalidJidException.
        account.jid = Jid.fromParts(model.getUsername(), model.getServer(), null);
        account.password = model.getPassword();
        account.hostname = model.getHostname();
        account.port = model.getPort();
        account.options = model.getOptions();
        account.rosterVersion = model.getRosterversion();
        try {
            account.profileId = new JSONObject(model.getKeys()).optInt(KEY_PROFILE_ID, -1);
        } catch (JSONException e) {
            Log.e(TAG, "fromDataModel| keys of " + model.getUuid() + ": " + e);
        }
        // A null status keeps the ONLINE default, and an unknown name also falls back to ONLINE.
        if (model.getStatus() != null) {
            try {
                account.presenceStatus = Presence.Status.valueOf(model.getStatus());
            } catch (IllegalArgumentException e) {
                account.presenceStatus = Presence.Status.ONLINE;
            }
        }
        account.presenceStatusMessage = model.getStatus_message();
        // The runtime state is not stored, so a loaded account starts DISABLED when its disabled
        // bit is set and OFFLINE otherwise.
        account.status = account.isEnabled() ? State.OFFLINE : State.DISABLED;
        return account;
    }
}
