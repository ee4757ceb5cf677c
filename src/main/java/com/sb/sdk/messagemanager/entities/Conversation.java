/*
 * Holds one conversation's identity and message list in memory and converts it to and from
 * ConversationDataModel rows. A new conversation takes a random uuid, the buddy's local part as
 * its name and the current time in milliseconds, while fromDataModel keeps the stored uuid, name,
 * mode and creation time. Messages are appended by add and scanned by the counting, marking and
 * lookup methods. Read state lives on each XmppMessage, so markRead changes message objects that
 * other holders of those messages also see.
 */
package com.sb.sdk.messagemanager.entities;

import com.sb.sdk.messagemanager.persistance.datamodel.AccountDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.ConversationDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <h2>Conversation</h2>
 * <p>The chat of one account with one buddy and its messages, oldest first. Rows of the
 * conversations table; two conversations are equal when their uuids are.</p>
 */
public class Conversation {

    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private final String uuid;
    private final XmppAccount account;
    private final XmppBuddy buddy;
    private final String name;
    private final int mode;
    private final long created;
    /**
     * A copy-on-write list lets unreadCount, markRead and the lookup iterate while another thread
     * adds or clears messages, without a ConcurrentModificationException; getMessages hands out a
     * separate ArrayList copy.
     */
    private final List<XmppMessage> messages = new CopyOnWriteArrayList<>();

    public Conversation(XmppAccount account, XmppBuddy buddy, int mode) {
        this(UUID.randomUUID().toString(), account, buddy, buddy.getJid().getLocalpart(), mode,
                System.currentTimeMillis());
    }

    private Conversation(String uuid, XmppAccount account, XmppBuddy buddy, String name, int mode, long created) {
        this.uuid = uuid;
        this.account = account;
        this.buddy = buddy;
        this.name = name;
        this.mode = mode;
        this.created = created;
    }

    public String getUuid() {
        return uuid;
    }

    public XmppAccount getAccount() {
        return account;
    }

    public XmppBuddy getBuddy() {
        return buddy;
    }

    /**
     * The buddy's display name; never empty.
     */
    public String getName() {
        String displayName = buddy.getDisplayName();
        // Falls back to the stored name when the buddy has no display name, e.g. display name ""
        // and stored name "alice" gives "alice".
        return displayName == null || displayName.isEmpty() ? name : displayName;
    }

    /**
     * The name the conversation was stored under (the buddy's local part, or its JID).
     */
    public String getConversationName() {
        // An empty or null stored name gives the buddy's full JID string instead.
        return name == null || name.isEmpty() ? buddy.getJid().toString() : name;
    }

    public int getMode() {
        return mode;
    }

    public List<XmppMessage> getMessages() {
        return new ArrayList<>(messages);
    }

    public void add(XmppMessage message) {
        messages.add(message);
    }

    public void clearMessages() {
        messages.clear();
    }

    /**
     * The newest message; a conversation without messages gives an empty text line dated at its
     * creation.
     */
    public XmppMessage getLatestMessage() {
        if (messages.isEmpty()) {
            // The placeholder is built on each call and never added to the list, so it does not
            // change unreadCount.
            XmppMessage empty = new XmppMessage(this, "", XmppMessage.STATUS_SEND);
            empty.setTimeSent(created);
            return empty;
        }
        // add appends, so the last element is the newest.
        return messages.get(messages.size() - 1);
    }

    public int unreadCount() {
        int count = 0;
        for (XmppMessage message : messages) {
            if (!message.isRead()) {
                count++;
            }
        }
        return count;
    }

    public boolean isRead() {
        return unreadCount() == 0;
    }

    /**
     * Marks every message read and returns those that were not.
     */
    public List<XmppMessage> markRead() {
        List<XmppMessage> changed = new ArrayList<>();
        for (XmppMessage message : messages) {
            if (!message.isRead()) {
                message.setRead(true);
                changed.add(message);
            }
        }
        return changed;
    }

    public XmppMessage findMessageByRemoteId(String remoteMsgId) {
        for (XmppMessage message : messages) {
            // A null id matches nothing, not even messages whose own remote id is null.
            if (remoteMsgId != null && remoteMsgId.equals(message.getRemoteMsgId())) {
                return message;
            }
        }
        return null;
    }

    public ConversationDataModel toDataModel(AccountDataModel accountDataModel) {
        String contactJid = buddy.getJid().toString();
        // The buddy's JID fills two columns, and the creation time is stored in whole seconds:
        // 1700000000123 ms becomes 1700000000.
        return new ConversationDataModel(uuid, name, accountDataModel, contactJid, contactJid, 0,
                (int) (created / 1000), mode, "{}");
    }

    public static Conversation fromDataModel(XmppAccount account, XmppBuddy buddy, ConversationDataModel model) {
        // Multiplying by 1000L in long arithmetic avoids int overflow; the milliseconds dropped on
        // save stay lost (1700000000 gives 1700000000000).
        return new Conversation(model.getUuid(), account, buddy, model.getName(), model.getMode(),
                model.getCreated() * 1000L);
    }

    @Override
    public boolean equals(Object o) {
        // Only the uuid counts, so account, buddy and messages are ignored; hashCode uses the same
        // field to stay consistent.
        return o instanceof Conversation && uuid.equals(((Conversation) o).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
