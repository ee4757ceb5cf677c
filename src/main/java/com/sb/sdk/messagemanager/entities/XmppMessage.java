/*
 * Holds one chat line in memory and converts it to and from a row of the messages table. The
 * constructor fills in defaults: a random uuid that also serves as the wire id, the current time,
 * a non-null body, and a read flag set for anything not received. fromDataModel builds a message
 * through the constructor and then overwrites those defaults with the stored values. A loaded line
 * therefore keeps its stored uuid, time, ids and flags. Times are milliseconds in memory and whole
 * seconds in the row, so a round trip drops the sub-second part.
 */
package com.sb.sdk.messagemanager.entities;

import com.sb.sdk.messagemanager.persistance.datamodel.ConversationDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.MessageListDataModel;
import com.sb.sdk.messagemanager.xmpp.jid.InvalidJidException;
import com.sb.sdk.messagemanager.xmpp.jid.Jid;

import java.util.UUID;

/**
 * <h2>XmppMessage</h2>
 * <p>One chat line of a conversation, received or sent, as kept in the messages table. The
 * status tells received (0) from sent lines and how far a sent one got.</p>
 */
public class XmppMessage {

    /**
     * Only 0 marks a received line. Every other value belongs to a line this side sent, which is
     * why the read default and the service's error handling test against STATUS_RECEIVED.
     */
    public static final int STATUS_RECEIVED = 0;
    public static final int STATUS_UNSEND = 1;
    public static final int STATUS_SEND = 2;
    public static final int STATUS_SEND_FAILED = 3;
    public static final int STATUS_WAITING = 5;
    public static final int STATUS_OFFERED = 6;
    public static final int STATUS_SEND_RECEIVED = 7;
    public static final int STATUS_SEND_DISPLAYED = 8;

    /**
     * A text line; an empty one is left out of the lists.
     */
    public static final int TYPE_TEXT = 600;
    /**
     * A notice of the app itself, shown without a sender.
     */
    public static final int TYPE_STATUS = 603;

    private String uuid;
    private Conversation conversation;
    private Jid counterpart;
    private String body;
    private long timeSent;
    private int status;
    private int type = TYPE_TEXT;
    private boolean read;
    private String remoteMsgId;
    /**
     * Starts as an empty string, so toDataModel writes "" rather than null for a new message.
     */
    private String relativeFilePath = "";
    private String errorMsg = "";
    /**
     * Made once per message and handed out by getFileParams; this class writes nothing into it.
     */
    private final FileParams fileParams = new FileParams();

    public XmppMessage(Conversation conversation, String body, int status) {
        this.uuid = UUID.randomUUID().toString();
        this.conversation = conversation;
        // Without a conversation the counterpart falls back to Jid.NONE. The guard matters because
        // getBuddy() on a null conversation would throw.
        this.counterpart = conversation == null ? Jid.NONE : conversation.getBuddy().getJid();
        this.body = body == null ? "" : body;
        this.status = status;
        this.timeSent = System.currentTimeMillis();
        // A sent line is read by its writer.
        this.read = status != STATUS_RECEIVED;
        // The wire id equals the local uuid until a sent or received stanza id replaces it.
        this.remoteMsgId = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public String getConversationUuid() {
        return conversation == null ? "" : conversation.getUuid();
    }

    public XmppBuddy getBuddy() {
        // Unlike getConversationUuid there is no null check here, so a message without a
        // conversation throws.
        return conversation.getBuddy();
    }

    public Jid getCounterpart() {
        return counterpart;
    }

    /**
     * Never null.
     */
    public String getBody() {
        return body;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Milliseconds since the epoch; stored in whole seconds.
     */
    public long getTimeSent() {
        return timeSent;
    }

    public void setTimeSent(long timeSent) {
        this.timeSent = timeSent;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * The stanza id on the wire.
     */
    public String getRemoteMsgId() {
        return remoteMsgId;
    }

    public void setRemoteMsgId(String remoteMsgId) {
        this.remoteMsgId = remoteMsgId;
    }

    public String getRelativeFilePath() {
        return relativeFilePath;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        // Null becomes "", so a later toDataModel stores empty text.
        this.errorMsg = errorMsg == null ? "" : errorMsg;
    }

    public FileParams getFileParams() {
        return fileParams;
    }

    /**
     * No file transfers are made by this SDK, so a message has none.
     */
    public Transferable getTransferable() {
        return null;
    }

    public MessageListDataModel toDataModel(ConversationDataModel conversationDataModel) {
        // Milliseconds become whole seconds by integer division: 5123 ms is stored as 5. Read is
        // stored as 1 or 0, a null wire id as "", and the other columns get fixed zeros or empty
        // strings.
        return new MessageListDataModel(uuid, conversationDataModel, counterpart.toString(), "", body,
                (int) (timeSent / 1000), 0, status, type, 0, 0, "", remoteMsgId == null ? "" : remoteMsgId, "",
                relativeFilePath, "", read ? 1 : 0, errorMsg);
    }

    public static XmppMessage fromDataModel(Conversation conversation, MessageListDataModel model) {
        // The constructor's uuid, time, read flag and wire id are only placeholders here; each is
        // overwritten below with the stored value.
        XmppMessage message = new XmppMessage(conversation, model.getBody(), model.getStatus());
        message.uuid = model.getUuid();
        try {
            message.counterpart = Jid.fromString(model.getCounterpart());
        } catch (InvalidJidException e) {
            // An unparsable stored counterpart falls back to the buddy's JID, so the conversation
            // must not be null here.
            message.counterpart = conversation.getBuddy().getJid();
        }
        // Seconds back to milliseconds: a stored 5 becomes 5000, so the 123 ms from the example
        // above are gone.
        message.timeSent = model.getTimeSent() * 1000L;
        message.type = model.getType();
        message.read = model.getRead() != 0;
        message.remoteMsgId = model.getRemoteMsgId();
        message.relativeFilePath = model.getRelativeFilePath();
        // Assigned directly rather than through setErrorMsg, so a null stored value stays null.
        message.errorMsg = model.getErrorMsg();
        return message;
    }
}
