package com.sb.sdk.messagemanager.entities;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sb.sdk.messagemanager.persistance.datamodel.AccountDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.ContactDataModel;
import com.sb.sdk.messagemanager.xmpp.jid.InvalidJidException;
import com.sb.sdk.messagemanager.xmpp.jid.Jid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <h2>XmppBuddy</h2>
 * <p>A contact of an XMPP account: its roster entry (name, groups, subscription bits), its live
 * presences and its link to a phone book contact. Rows of the contacts table.</p>
 */
public class XmppBuddy implements BuddyItem {

    /** We receive the buddy's presence (subscription from the buddy to us). */
    public static final int OPTION_FROM = 0;
    /** The buddy receives our presence. */
    public static final int OPTION_TO = 1;
    /** We asked for the buddy's presence and wait for an answer. */
    public static final int OPTION_ASKING = 2;
    /** Grant the buddy's request as soon as it comes. */
    public static final int OPTION_PREEMPTIVE_GRANT = 3;
    /** The buddy is an item of the server roster. */
    public static final int OPTION_IN_ROSTER = 4;
    /** The buddy asked for our presence and waits for an answer. */
    public static final int OPTION_PENDING_SUBSCRIPTION_REQUEST = 5;

    private static final int TAG_COLOR = 0xff607d8b;

    private XmppAccount account;
    private Jid jid;
    private String systemName = "";
    private String serverName = "";
    private String photoUri = "";
    private long systemAccount = 0;
    private int options = 0;
    private final List<String> groups = new ArrayList<>();
    private final Presences presences = new Presences();
    private long lastseen = 0;

    /**
     * A buddy of no account yet, with no address ("" local part); a screen shows it until the
     * real one is loaded.
     */
    public XmppBuddy() {
        this(new XmppAccount(), Jid.NONE);
    }

    public XmppBuddy(XmppAccount account, Jid jid) {
        this.account = account;
        this.jid = jid.toBareJid();
    }

    public XmppAccount getAccount() {
        return account;
    }

    @Override
    public Jid getJid() {
        return jid;
    }

    /**
     * The phone book name, else the roster name, else the JID's local part.
     */
    @Override
    public String getDisplayName() {
        if (!TextUtils.isEmpty(systemName)) {
            return systemName;
        } else if (!TextUtils.isEmpty(serverName)) {
            return serverName;
        } else if (!jid.getLocalpart().isEmpty()) {
            return jid.getLocalpart();
        }
        return jid.toString();
    }

    @Override
    public String getDisplayJid() {
        return jid.toBareJid().toString();
    }

    /**
     * One tag per roster group.
     */
    @Override
    public List<Tag> getTags(Context context) {
        List<Tag> tags = new ArrayList<>();
        for (String group : groups) {
            tags.add(new Tag(group, TAG_COLOR));
        }
        return tags;
    }

    @Override
    public Uri getSystemAccount() {
        if (systemAccount <= 0) {
            return null;
        }
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, systemAccount);
    }

    public void setSystemAccount(long contactId) {
        this.systemAccount = contactId;
    }

    @Override
    public String getProfilePhoto() {
        return TextUtils.isEmpty(photoUri) ? null : photoUri;
    }

    @Override
    public boolean match(Context context, String search) {
        if (TextUtils.isEmpty(search)) {
            return true;
        }
        String needle = search.toLowerCase();
        if (getDisplayName().toLowerCase().contains(needle) || jid.toString().contains(needle)) {
            return true;
        }
        for (String group : groups) {
            if (group.toLowerCase().contains(needle)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isBlocked() {
        return account.isBlocked(jid);
    }

    /**
     * The most available status of the buddy's resources. "Free for chat" counts as ONLINE, since
     * the lists only tell online from offline.
     */
    @Override
    public Presence.Status getShownStatus() {
        Presence.Status status = presences.getShownStatus();
        return status == Presence.Status.CHAT ? Presence.Status.ONLINE : status;
    }

    @Override
    public int compareTo(@NonNull BuddyItem other) {
        return getDisplayName().compareToIgnoreCase(other.getDisplayName() == null ? "" : other.getDisplayName());
    }

    public boolean showInRoster() {
        return getOption(OPTION_IN_ROSTER);
    }

    public boolean getOption(int option) {
        return (options & (1 << option)) != 0;
    }

    public void setOption(int option) {
        options |= 1 << option;
    }

    public void resetOption(int option) {
        options &= ~(1 << option);
    }

    public Presences getPresences() {
        return presences;
    }

    /**
     * When the buddy was last seen online (ms), 0 if never.
     */
    public long getLastseen() {
        return lastseen;
    }

    public void setLastseen(long lastseen) {
        this.lastseen = lastseen;
    }

    /**
     * True while at least one resource is online.
     */
    public boolean isActive() {
        return presences.size() > 0;
    }

    /**
     * No OTR fingerprints are kept for a buddy, so there is none to delete.
     */
    public boolean deleteOtrFingerprint(String fingerprint) {
        return false;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName == null ? "" : systemName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName == null ? "" : serverName;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri == null ? "" : photoUri;
    }

    public void setGroups(List<String> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
    }

    public ContactDataModel toDataModel(AccountDataModel accountDataModel) {
        return new ContactDataModel(accountDataModel, systemName, serverName, jid.toString(), options,
                (int) systemAccount, photoUri, "", "", getShownStatus().name(), (int) (lastseen / 1000),
                TextUtils.join(",", groups));
    }

    public static XmppBuddy fromDataModel(XmppAccount account, ContactDataModel model) throws InvalidJidException {
        XmppBuddy buddy = new XmppBuddy(account, Jid.fromString(model.getJid()));
        buddy.systemName = model.getSystemname();
        buddy.serverName = model.getServername();
        buddy.photoUri = model.getPhotouri();
        buddy.systemAccount = model.getSystemaccount();
        buddy.options = model.getOptions();
        buddy.lastseen = model.getLast_time() * 1000L;
        if (!TextUtils.isEmpty(model.getGroups())) {
            buddy.groups.addAll(Arrays.asList(model.getGroups().split(",")));
        }
        return buddy;
    }
}
