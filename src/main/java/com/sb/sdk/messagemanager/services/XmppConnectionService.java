/*
 * Loads accounts, rosters, conversations and messages once in onCreate, then connects each enabled
 * account. Public methods change the in-memory lists first, write the matching rows, then post
 * listener callbacks to the main thread. Network calls run on a two-thread worker pool. Each
 * XmppConnection reports back through the Listener methods, which keep the database and
 * notifications in step and schedule a reconnect after a lost connection. Listeners are plain
 * objects, matched against the callback interfaces at each post.
 */
package com.sb.sdk.messagemanager.services;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.sb.sdk.messagemanager.entities.Conversation;
import com.sb.sdk.messagemanager.entities.Presence;
import com.sb.sdk.messagemanager.entities.XmppAccount;
import com.sb.sdk.messagemanager.entities.XmppBuddy;
import com.sb.sdk.messagemanager.entities.XmppMessage;
import com.sb.sdk.messagemanager.persistance.DatabaseHelperM;
import com.sb.sdk.messagemanager.persistance.daomanager.AccountDaoManager;
import com.sb.sdk.messagemanager.persistance.datamodel.AccountDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.ContactDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.ConversationDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.IdentitiesDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.MDatabaseManager;
import com.sb.sdk.messagemanager.persistance.datamodel.MessageListDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.PreKeysDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.SessionsDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.SignedPreKeysDataModel;
import com.sb.sdk.messagemanager.xmpp.OnUpdateBlocklist;
import com.sb.sdk.messagemanager.xmpp.XmppConnection;
import com.sb.sdk.messagemanager.xmpp.jid.InvalidJidException;
import com.sb.sdk.messagemanager.xmpp.jid.Jid;
import com.sb.sdk.messagemanager.xmpp.stanzas.PresencePacket;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <h2>XmppConnectionService</h2>
 * <p>The messaging backend. It keeps the XMPP accounts, their buddies, conversations and
 * messages in the messaging database, holds one {@link XmppConnection} per enabled account, and
 * tells the bound activities (registered with {@link #registerListener(Object)}) what changed,
 * on the main thread. Started with action {@value #ACTION_MERGE_PHONE_CONTACTS} it links roster
 * buddies to phone book contacts of the same number. Network and database work runs on its own
 * worker threads.</p>
 */
public class XmppConnectionService extends Service implements XmppConnection.Listener {

    private static final String TAG = "XmppConnectionService";
    public static final String ACTION_MERGE_PHONE_CONTACTS = "merge_phone_contacts";
    /**
     * Wait before onConnectionLost checks whether to reconnect.
     */
    private static final long RECONNECT_DELAY_SECONDS = 5;

    public interface OnAccountUpdate {
        void onAccountUpdate();
    }

    public interface OnConversationUpdate {
        void onConversationUpdate();
    }

    public interface OnRosterUpdate {
        void onRosterUpdate();
    }

    public interface OnSetNotificationClass {
        void onSetNotificationClass();
    }

    public interface OnSetAppLogo {
        void onSetAppLogo();
    }

    public interface OnSetAppColor {
        void onSetAppColor();
    }

    /**
     * <h2>XmppConnectionBinder</h2>
     * <p>Hands the running service to a bound activity.</p>
     */
    public class XmppConnectionBinder extends Binder {
        public XmppConnectionService getService() {
            return XmppConnectionService.this;
        }
    }

    private final IBinder binder = new XmppConnectionBinder();
    /**
     * Copy-on-write, so loops on any thread walk a snapshot while others add or remove.
     * deleteAccount relies on this to remove conversations inside its own loop.
     */
    private final List<XmppAccount> accounts = new CopyOnWriteArrayList<>();
    private final List<Conversation> conversations = new CopyOnWriteArrayList<>();
    private final List<Object> listeners = new CopyOnWriteArrayList<>();
    private final PresenceGenerator presenceGenerator = new PresenceGenerator();
    private final MDatabaseManager databaseManager = new MDatabaseManager();
    private NotificationService notificationService;
    private DatabaseHelperM databaseHelper;
    private AccountDaoManager accountDaoManager;
    /**
     * Two threads, so queued tasks (connects, disconnects, sends) may overlap and finish in any
     * order.
     */
    private ScheduledExecutorService worker;
    private Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler and the worker must exist before connectAccount runs below, and the database
        // helper before loadFromDatabase reads it.
        mainHandler = new Handler(Looper.getMainLooper());
        worker = Executors.newScheduledThreadPool(2);
        notificationService = new NotificationService(this);
        databaseHelper = databaseManager.getHelper(this);
        accountDaoManager = new AccountDaoManager(this);
        loadFromDatabase();
        for (XmppAccount account : accounts) {
            if (account.isEnabled()) {
                connectAccount(account);
            }
        }
        Log.i(TAG, "onCreate| " + accounts.size() + " accounts, " + conversations.size() + " conversations");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the sticky service, so only an explicit
        // merge request triggers the phone lookup.
        if (intent != null && ACTION_MERGE_PHONE_CONTACTS.equals(intent.getAction())) {
            // Phone book queries and roster writes run off the main thread.
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    mergePhoneContacts();
                }
            });
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        for (final XmppAccount account : accounts) {
            final XmppConnection connection = account.getXmppConnection();
            if (connection != null) {
                // Disconnects are queued before shutdown; shutdown still runs tasks already queued
                // but takes no new ones.
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        connection.disconnect();
                    }
                });
            }
        }
        worker.shutdown();
        databaseManager.releaseHelper(databaseHelper);
        super.onDestroy();
    }

    // ---- listeners -------------------------------------------------------------------------

    /**
     * Registers the object for each listener interface of this class it implements.
     */
    public void registerListener(Object listener) {
        // A repeated registration of an equal object is ignored, so no callback fires twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(Object listener) {
        listeners.remove(listener);
    }

    /**
     * Calls the listener once, right away and on the caller's thread; it is not kept. The two
     * methods below do the same.
     */
    public void setOnSetNotificationClass(OnSetNotificationClass listener) {
        listener.onSetNotificationClass();
    }

    public void setOnSetAppLogo(OnSetAppLogo listener) {
        listener.onSetAppLogo();
    }

    public void setOnSetAppColor(OnSetAppColor listener) {
        listener.onSetAppColor();
    }

    private void notifyAccountUpdate() {
        // Posting to the main looper means callbacks run on the main thread whatever thread made
        // the change, a little after it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // An object that implements several interfaces gets each callback from that
                // interface's own notify method.
                for (Object listener : listeners) {
                    if (listener instanceof OnAccountUpdate) {
                        ((OnAccountUpdate) listener).onAccountUpdate();
                    }
                }
            }
        });
    }

    private void notifyRosterUpdate() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Object listener : listeners) {
                    if (listener instanceof OnRosterUpdate) {
                        ((OnRosterUpdate) listener).onRosterUpdate();
                    }
                }
            }
        });
    }

    private void notifyConversationUpdate() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Object listener : listeners) {
                    if (listener instanceof OnConversationUpdate) {
                        ((OnConversationUpdate) listener).onConversationUpdate();
                    }
                }
            }
        });
    }

    private void notifyBlocklistUpdate(final OnUpdateBlocklist.Status status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Object listener : listeners) {
                    if (listener instanceof OnUpdateBlocklist) {
                        ((OnUpdateBlocklist) listener).OnUpdateBlockList(status);
                    }
                }
            }
        });
    }

    public NotificationService getNotificationService() {
        return notificationService;
    }

    public PresenceGenerator getPresenceGenerator() {
        return presenceGenerator;
    }

    // ---- accounts --------------------------------------------------------------------------

    public List<XmppAccount> getAccounts() {
        return accounts;
    }

    /**
     * The argument's resource is dropped before comparing, so a full JID finds its account; the
     * first match wins.
     */
    public XmppAccount findAccountByJid(Jid jid) {
        for (XmppAccount account : accounts) {
            if (account.getJid().equals(jid.toBareJid())) {
                return account;
            }
        }
        return null;
    }

    public XmppAccount findAccountByProfileId(int profileId) {
        for (XmppAccount account : accounts) {
            if (account.getProfileId() == profileId) {
                return account;
            }
        }
        return null;
    }

    /**
     * Stores a new account and, when it is enabled, connects it.
     */
    public void createAccount(XmppAccount account) {
        // The account goes into the list before connectAccount, whose queued task only connects
        // accounts still in the list.
        accounts.add(account);
        saveAccount(account);
        notifyAccountUpdate();
        if (account.isEnabled()) {
            connectAccount(account);
        }
    }

    /**
     * Stores the changed account and connects it again with its new settings.
     */
    public void updateAccount(XmppAccount account) {
        // An enabled account is reconnected even if already online; connectAccount disconnects the
        // old connection first. For a disabled one nothing is done here to its connection.
        saveAccount(account);
        notifyAccountUpdate();
        if (account.isEnabled()) {
            connectAccount(account);
        }
    }

    /**
     * Switches the account on (connects) or off (disconnects, state DISABLED).
     */
    public void setAccountEnabled(final XmppAccount account, boolean enabled) {
        // The stored option is the inverse of enabled.
        account.setOption(XmppAccount.OPTION_DISABLED, !enabled);
        saveAccount(account);
        if (enabled) {
            connectAccount(account);
        } else {
            final XmppConnection connection = account.getXmppConnection();
            // Cleared before the disconnect is queued, so a pending connect task sees a different
            // connection and does not connect.
            account.setXmppConnection(null);
            account.setStatus(XmppAccount.State.DISABLED);
            notifyAccountUpdate();
            if (connection != null) {
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        connection.disconnect();
                    }
                });
            }
        }
    }

    /**
     * Disconnects the account and removes it with its buddies, conversations and messages.
     */
    public void deleteAccount(final XmppAccount account) {
        // Removed first, so a pending connect task and a scheduled reconnect both find it gone and
        // do nothing.
        accounts.remove(account);
        final XmppConnection connection = account.getXmppConnection();
        account.setXmppConnection(null);
        if (connection != null) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    connection.disconnect();
                }
            });
        }
        for (Conversation conversation : conversations) {
            // Compared by identity, so only conversations built for this very account object are
            // removed.
            if (conversation.getAccount() == account) {
                conversations.remove(conversation);
                notificationService.clear(conversation);
                deleteMessages(conversation);
                deleteRows(getConversationDao(), ConversationDataModel.UUID_CONVERSATION, conversation.getUuid());
            }
        }
        // Roster rows go by account uuid; conversations and messages were removed in the loop
        // above.
        deleteRows(getContactDao(), ContactDataModel.ACCOUNT_CONTACT, account.getUuid());
        accountDaoManager.delete(account.toDataModel());
        notifyAccountUpdate();
        notifyConversationUpdate();
        notifyRosterUpdate();
    }

    /**
     * Sets the account's own availability and status text; with send, tells the server at once.
     */
    public void changeStatus(XmppAccount account, Presence.Status status, String statusMessage, boolean send) {
        account.setPresenceStatus(status, statusMessage);
        saveAccount(account);
        final XmppConnection connection = account.getXmppConnection();
        // Offline or unconnected, the status is only stored; listeners are told either way.
        if (send && connection != null && connection.isConnected()) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        connection.sendOwnPresence();
                    } catch (Exception e) {
                        Log.w(TAG, "changeStatus| " + e);
                    }
                }
            });
        }
        notifyAccountUpdate();
    }

    /**
     * Removes the OMEMO material stored for the account (identities, prekeys, sessions), so the
     * account starts without any.
     */
    public void reInitOmemoIdentities(XmppAccount account) {
        try {
            // deleteRows logs its own SQL errors; this catch covers the DAO getters.
            deleteRows(databaseHelper.getmIdentitiesDao(), IdentitiesDataModel.ACCOUNT_IDENTITIES, account.getUuid());
            deleteRows(databaseHelper.getmPreKeysDao(), PreKeysDataModel.ACCOUNT_PREKEY, account.getUuid());
            deleteRows(databaseHelper.getmSignedPreKeysDao(), SignedPreKeysDataModel.ACCOUNT_SIGNED_PREKEY, account.getUuid());
            deleteRows(databaseHelper.getmSessionsDao(), SessionsDataModel.ACCOUNT_SESSION, account.getUuid());
        } catch (SQLException e) {
            Log.e(TAG, "reInitOmemoIdentities| " + e);
        }
    }

    private void connectAccount(final XmppAccount account) {
        // The new connection is set on the calling thread, so later calls see it at once; the old
        // one is disconnected on the worker.
        final XmppConnection old = account.getXmppConnection();
        final XmppConnection connection = new XmppConnection(account, this);
        account.setXmppConnection(connection);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (old != null) {
                    old.disconnect();
                }
                // Another connectAccount, a disable or a delete may have run since this task was
                // queued; then this connection is stale and is not started.
                if (account.getXmppConnection() == connection && accounts.contains(account)) {
                    connection.connect();
                }
            }
        });
    }

    // ---- roster ----------------------------------------------------------------------------

    public void sendPresencePacket(final XmppAccount account, final PresencePacket packet) {
        final XmppConnection connection = account.getXmppConnection();
        if (connection == null) {
            Log.w(TAG, "sendPresencePacket| " + account.getJid() + " has no connection");
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connection.sendPresencePacket(packet);
                    // Once our presence is granted, the buddy's pending request is cleared and the
                    // roster stored. A JID that fails to parse lands in the catch below.
                    if ("subscribed".equals(packet.getType())) {
                        XmppBuddy buddy = account.getRoster().getContact(Jid.fromString(packet.getTo()));
                        buddy.resetOption(XmppBuddy.OPTION_PENDING_SUBSCRIPTION_REQUEST);
                        syncRosterToDisk(account);
                        notifyRosterUpdate();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "sendPresencePacket| " + packet + ": " + e);
                }
            }
        });
    }

    /**
     * Adds the buddy to the server roster and asks for its presence; a pending request of the
     * buddy is granted too.
     */
    public void createContact(final XmppBuddy buddy) {
        final XmppConnection connection = buddy.getAccount().getXmppConnection();
        if (connection == null) {
            Log.w(TAG, "createContact| " + buddy.getAccount().getJid() + " has no connection");
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connection.addToRoster(buddy);
                    connection.sendPresencePacket(presenceGenerator.requestPresenceUpdatesFrom(buddy));
                    // A buddy that asked for our presence earlier is granted it right after our
                    // own request.
                    if (buddy.getOption(XmppBuddy.OPTION_PENDING_SUBSCRIPTION_REQUEST)) {
                        connection.sendPresencePacket(presenceGenerator.sendPresenceUpdatesTo(buddy));
                        buddy.resetOption(XmppBuddy.OPTION_PENDING_SUBSCRIPTION_REQUEST);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "createContact| " + buddy.getJid() + ": " + e);
                }
            }
        });
    }

    /**
     * Removes the buddy from the server roster; the server's roster push updates the list.
     */
    public void deleteContactOnServer(final XmppBuddy buddy) {
        final XmppConnection connection = buddy.getAccount().getXmppConnection();
        if (connection == null) {
            Log.w(TAG, "deleteContactOnServer| " + buddy.getAccount().getJid() + " has no connection");
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connection.removeFromRoster(buddy);
                } catch (Exception e) {
                    Log.w(TAG, "deleteContactOnServer| " + buddy.getJid() + ": " + e);
                }
            }
        });
    }

    /**
     * Puts the buddy on the server's blocklist, or takes it off.
     */
    public void sendBlockRequest(final XmppBuddy buddy, final boolean block) {
        final XmppConnection connection = buddy.getAccount().getXmppConnection();
        // Requests are dropped unless the connected server offers blocking.
        if (connection == null || !connection.getFeatures().blocking()) {
            Log.w(TAG, "sendBlockRequest| no blocking for " + buddy.getAccount().getJid());
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connection.block(buddy.getJid(), block);
                } catch (Exception e) {
                    Log.w(TAG, "sendBlockRequest| " + buddy.getJid() + ": " + e);
                }
            }
        });
    }

    /**
     * OMEMO keys of buddies are not kept by this SDK, so no fingerprint can be marked verified.
     */
    public boolean verifyFingerprints(XmppBuddy buddy, List<String> fingerprints) {
        // Always false, whatever fingerprints are passed.
        Log.i(TAG, "verifyFingerprints| no keys known for " + buddy.getJid());
        return false;
    }

    /**
     * Writes the account's roster buddies to the contacts table, replacing what was there.
     */
    public void syncRosterToDisk(XmppAccount account) {
        AccountDataModel accountDataModel = account.toDataModel();
        Dao<ContactDataModel, Integer> dao = getContactDao();
        // Old rows are deleted first, so buddies no longer listed vanish. A single failed create
        // leaves only that buddy out of the table.
        deleteRows(dao, ContactDataModel.ACCOUNT_CONTACT, account.getUuid());
        for (XmppBuddy buddy : account.getRoster().getContacts()) {
            // Only buddies shown in the roster are written, so the others are absent after the
            // next load.
            if (buddy.showInRoster()) {
                try {
                    dao.create(buddy.toDataModel(accountDataModel));
                } catch (SQLException e) {
                    Log.e(TAG, "syncRosterToDisk| " + buddy.getJid() + ": " + e);
                }
            }
        }
    }

    /**
     * Links each roster buddy to the phone book contact whose number is the buddy's local part
     * (name, photo, contact), or unlinks it when there is none. Needs the contacts permission.
     */
    private void mergePhoneContacts() {
        // Without the permission the whole merge is skipped and no listener is told.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "mergePhoneContacts| no contacts permission");
            return;
        }
        for (XmppAccount account : accounts) {
            for (XmppBuddy buddy : account.getRoster().getContacts()) {
                // Hidden buddies and JIDs without a local part are not looked up.
                if (!buddy.showInRoster() || buddy.getJid().getLocalpart().isEmpty()) {
                    continue;
                }
                // The local part is taken as a phone number: a buddy 12345@host is looked up as
                // 12345.
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(buddy.getJid().getLocalpart()));
                Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID,
                        ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null);
                // Only the first matching phone contact is used.
                if (cursor != null && cursor.moveToFirst()) {
                    buddy.setSystemAccount(cursor.getLong(0));
                    buddy.setSystemName(cursor.getString(1));
                    buddy.setPhotoUri(cursor.getString(2));
                } else {
                    // No match clears any earlier link.
                    buddy.setSystemAccount(0);
                    buddy.setSystemName(null);
                    buddy.setPhotoUri(null);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Each account's roster is written once, after all its buddies are checked.
            syncRosterToDisk(account);
        }
        notifyRosterUpdate();
    }

    // ---- conversations ---------------------------------------------------------------------

    /**
     * The conversation of the account with this JID, made and stored when there is none.
     * Only one-to-one chats are made (muc is not supported); the write is done at once, whether
     * async is set or not.
     */
    public Conversation findOrCreateConversation(XmppAccount account, Jid jid, boolean muc, boolean async) {
        // The bare JID is used, so every resource of a buddy shares one conversation.
        Jid bare = jid.toBareJid();
        // Locking this method makes two threads receiving from the same new JID get one
        // conversation, not two.
        synchronized (conversations) {
            for (Conversation conversation : conversations) {
                if (conversation.getAccount() == account && conversation.getBuddy().getJid().equals(bare)) {
                    return conversation;
                }
            }
            Conversation conversation = new Conversation(account, account.getRoster().getContact(bare),
                    Conversation.MODE_SINGLE);
            try {
                // A failed insert is only logged; the conversation is still kept in memory.
                getConversationDao().create(conversation.toDataModel(account.toDataModel()));
            } catch (SQLException e) {
                Log.e(TAG, "findOrCreateConversation| " + e);
            }
            conversations.add(conversation);
            notifyConversationUpdate();
            return conversation;
        }
    }

    public Conversation findConversationByUuid(String uuid) {
        for (Conversation conversation : conversations) {
            if (conversation.getUuid().equals(uuid)) {
                return conversation;
            }
        }
        return null;
    }

    /**
     * Adds all conversations to the list, the one with the newest message first.
     */
    public void populateWithOrderedConversations(List<Conversation> list) {
        // A copy is sorted, so the service's own list keeps its order.
        List<Conversation> ordered = new ArrayList<>(conversations);
        Collections.sort(ordered, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                long ta = a.getLatestMessage().getTimeSent();
                long tb = b.getLatestMessage().getTimeSent();
                // Newer first; equal times keep their relative order, since Collections.sort is
                // stable.
                return ta == tb ? 0 : (ta > tb ? -1 : 1);
            }
        });
        list.addAll(ordered);
    }

    public void markRead(Conversation conversation) {
        // Only messages whose flag actually changed are saved.
        List<XmppMessage> changed = conversation.markRead();
        for (XmppMessage message : changed) {
            saveMessage(message);
        }
        // The notification is removed even when nothing changed.
        notificationService.clear(conversation);
        if (!changed.isEmpty()) {
            notifyConversationUpdate();
        }
    }

    /**
     * Deletes the conversation's messages; the conversation itself stays.
     */
    public void clearConversationHistory(Conversation conversation) {
        conversation.clearMessages();
        deleteMessages(conversation);
        notificationService.clear(conversation);
        notifyConversationUpdate();
    }

    /**
     * The messages of all conversations whose text holds the query (any case).
     */
    public ArrayList<XmppMessage> searchMessageContent(String query) {
        ArrayList<XmppMessage> found = new ArrayList<>();
        // An empty or null query returns nothing rather than every message, since every body
        // contains "".
        String needle = query == null ? "" : query.toLowerCase();
        if (needle.isEmpty()) {
            return found;
        }
        for (Conversation conversation : conversations) {
            for (XmppMessage message : conversation.getMessages()) {
                if (message.getBody().toLowerCase().contains(needle)) {
                    found.add(message);
                }
            }
        }
        return found;
    }

    /**
     * Adds a text line to the conversation and sends it; its status goes from sending (1) to
     * sent (2), or to failed (3) when the account is not connected or the server refuses it.
     */
    public XmppMessage sendMessage(final Conversation conversation, String body) {
        final XmppMessage message = new XmppMessage(conversation, body, XmppMessage.STATUS_UNSEND);
        // The line is added, stored and shown with status 1 before any network work.
        conversation.add(message);
        saveMessage(message);
        notifyConversationUpdate();
        // The connection is read now; a null one is turned into a failure inside the task.
        final XmppConnection connection = conversation.getAccount().getXmppConnection();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (connection == null) {
                        throw new IllegalStateException(conversation.getAccount().getJid() + " has no connection");
                    }
                    // The returned id replaces the uuid as wire id, and onMessageError later
                    // matches on it.
                    message.setRemoteMsgId(connection.sendMessage(conversation.getBuddy().getJid(), message.getBody()));
                    message.setStatus(XmppMessage.STATUS_SEND);
                } catch (Exception e) {
                    Log.w(TAG, "sendMessage| " + e);
                    message.setStatus(XmppMessage.STATUS_SEND_FAILED);
                    message.setErrorMsg(e.getMessage());
                }
                // Saved and shown on both paths, so status 2 or 3 always reaches the table.
                saveMessage(message);
                notifyConversationUpdate();
            }
        });
        return message;
    }

    // ---- XmppConnection.Listener -----------------------------------------------------------

    @Override
    public void onStatusChanged(XmppAccount account) {
        Log.i(TAG, "onStatusChanged| " + account.getJid() + " " + account.getStatus());
        notifyAccountUpdate();
        notifyRosterUpdate();
    }

    @Override
    public void onRosterChanged(XmppAccount account) {
        syncRosterToDisk(account);
        notifyRosterUpdate();
    }

    @Override
    public void onPresenceChanged(XmppAccount account) {
        notifyRosterUpdate();
    }

    @Override
    public void onBlocklistChanged(XmppAccount account, OnUpdateBlocklist.Status status) {
        notifyBlocklistUpdate(status);
        notifyRosterUpdate();
    }

    @Override
    public void onMessageReceived(XmppAccount account, Jid from, String body, String stanzaId) {
        // Creates the conversation on the first message from a new JID.
        Conversation conversation = findOrCreateConversation(account, from, false, false);
        XmppMessage message = new XmppMessage(conversation, body, XmppMessage.STATUS_RECEIVED);
        message.setRemoteMsgId(stanzaId);
        conversation.add(message);
        saveMessage(message);
        // Skipped by the notification service when this conversation is open.
        notificationService.notifyMessage(message);
        notifyConversationUpdate();
    }

    @Override
    public void onMessageError(XmppAccount account, Jid from, String stanzaId, String error) {
        // Only this account's conversations are searched. The first sent line with the stanza id
        // is marked failed; received lines are ignored.
        for (Conversation conversation : conversations) {
            if (conversation.getAccount() != account) {
                continue;
            }
            XmppMessage message = conversation.findMessageByRemoteId(stanzaId);
            if (message != null && message.getStatus() != XmppMessage.STATUS_RECEIVED) {
                message.setStatus(XmppMessage.STATUS_SEND_FAILED);
                message.setErrorMsg(error);
                saveMessage(message);
                notifyConversationUpdate();
                return;
            }
        }
    }

    @Override
    public void onConnectionLost(final XmppAccount account) {
        worker.schedule(new Runnable() {
            @Override
            public void run() {
                // Checked again after the delay: only an account still present, enabled and
                // offline is reconnected.
                if (accounts.contains(account) && account.isEnabled() && account.getStatus() == XmppAccount.State.OFFLINE) {
                    connectAccount(account);
                }
            }
        }, RECONNECT_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    // ---- database --------------------------------------------------------------------------

    private void loadFromDatabase() {
        try {
            // Loads accounts, then contacts, then conversations, so each buddy is in the roster
            // before its conversation looks it up.
            for (AccountDataModel accountModel : databaseHelper.getmAccountDao().queryForAll()) {
                XmppAccount account;
                try {
                    account = XmppAccount.fromDataModel(accountModel);
                } catch (InvalidJidException e) {
                    Log.e(TAG, "loadFromDatabase| account " + accountModel.getUuid() + ": " + e);
                    // An account with a bad JID is skipped together with all its data.
                    continue;
                }
                accounts.add(account);
                for (ContactDataModel contactModel : getContactDao().queryBuilder().where()
                        .eq(ContactDataModel.ACCOUNT_CONTACT, new SelectArg(account.getUuid())).query()) {
                    try {
                        account.getRoster().putContact(XmppBuddy.fromDataModel(account, contactModel));
                    } catch (InvalidJidException e) {
                        Log.e(TAG, "loadFromDatabase| contact " + contactModel.getJid() + ": " + e);
                    }
                }
                for (ConversationDataModel conversationModel : getConversationDao().queryBuilder().where()
                        .eq(ConversationDataModel.ACCOUNT_CONVERSATION, new SelectArg(account.getUuid())).query()) {
                    XmppBuddy buddy;
                    try {
                        buddy = account.getRoster().getContact(Jid.fromString(conversationModel.getContactJid()));
                    } catch (InvalidJidException e) {
                        Log.e(TAG, "loadFromDatabase| conversation " + conversationModel.getUuid() + ": " + e);
                        // A conversation with a bad JID is skipped, and its messages are not
                        // loaded.
                        continue;
                    }
                    Conversation conversation = Conversation.fromDataModel(account, buddy, conversationModel);
                    // Ascending by time, so add appends oldest first.
                    for (MessageListDataModel messageModel : databaseHelper.getmMessageListDao().queryBuilder()
                            .orderBy(MessageListDataModel.TIME_SENT_MESSAGE, true).where()
                            .eq(MessageListDataModel.CONVERSATION_MESSAGE, new SelectArg(conversation.getUuid())).query()) {
                        conversation.add(XmppMessage.fromDataModel(conversation, messageModel));
                    }
                    conversations.add(conversation);
                }
            }
        } catch (SQLException e) {
            // One SQL error stops the rest of the load; whatever was read so far stays.
            Log.e(TAG, "loadFromDatabase| " + e);
        }
    }

    private void saveAccount(XmppAccount account) {
        AccountDataModel model = account.toDataModel();
        // An update that changes no row means the account is new, so it is inserted.
        if (accountDaoManager.update(model) == 0) {
            accountDaoManager.create(model);
        }
    }

    private void saveMessage(XmppMessage message) {
        Conversation conversation = message.getConversation();
        try {
            // createOrUpdate inserts or replaces the row by its id; account and conversation
            // models are rebuilt for every save.
            databaseHelper.getmMessageListDao().createOrUpdate(
                    message.toDataModel(conversation.toDataModel(conversation.getAccount().toDataModel())));
        } catch (SQLException e) {
            Log.e(TAG, "saveMessage| " + e);
        }
    }

    private void deleteMessages(Conversation conversation) {
        try {
            deleteRows(databaseHelper.getmMessageListDao(), MessageListDataModel.CONVERSATION_MESSAGE, conversation.getUuid());
        } catch (SQLException e) {
            Log.e(TAG, "deleteMessages| " + e);
        }
    }

    private Dao<ContactDataModel, Integer> getContactDao() {
        try {
            return databaseHelper.getmContactDao();
        } catch (SQLException e) {
            // Turned into an unchecked exception, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    private Dao<ConversationDataModel, Integer> getConversationDao() {
        try {
            return databaseHelper.getmConversationDao();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Deletes the rows whose column equals the value (passed as a parameter).
     */
    private static <T> void deleteRows(Dao<T, Integer> dao, String column, String value) {
        try {
            DeleteBuilder<T, Integer> deleteBuilder = dao.deleteBuilder();
            // SelectArg binds the value as a query parameter instead of putting it in the SQL
            // text.
            deleteBuilder.where().eq(column, new SelectArg(value));
            deleteBuilder.delete();
        } catch (SQLException e) {
            // Errors are only logged, so callers cannot tell whether rows were deleted.
            Log.e(TAG, "deleteRows| " + column + ": " + e);
        }
    }
}
