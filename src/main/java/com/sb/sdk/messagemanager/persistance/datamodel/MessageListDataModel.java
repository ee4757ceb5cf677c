/*
 * Maps each row of the messages table to an object through ORMLite annotations. The uuid is the
 * primary key, and each message links to a conversation row through a foreign column. Text fields
 * hold the counterparts, body, ids, file path, fingerprint and error text, while integer columns
 * hold the send time, the encryption, status and type codes, and the flags. Every mapped column is
 * NOT NULL. The getters, setters and the full constructor copy values without checks, so the
 * schema constraints are the only rules applied to a message.
 */
package com.sb.sdk.messagemanager.persistance.datamodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This class is used to represent the entry structure and relationships for the
 * setting messages table of database.
 */
@DatabaseTable(tableName = MessageListDataModel.TABLENAME_MESSAGE)
public class MessageListDataModel {
    /**
     * The annotations below read these table and column name constants, and queries elsewhere can
     * refer to the same names.
     */
    public static final String BODY_MESSAGE = "body";
    public static final String CARBON_MESSAGE = "carbon";
    public static final String CONVERSATION_MESSAGE = "conversationUuid";
    public static final String COUNTERPART_MESSAGE = "counterpart";
    public static final String EDITED_MESSAGE = "edited";
    public static final String ENCRYPTION_MESSAGE = "encryption";
    /* Columns name */
    public static final String OOB_MESSAGE = "oob";
    public static final String READ_MESSAGE = "read";
    public static final String RELATIVE_FILE_PATH_MESSAGE = "relativeFilePath";
    public static final String REMOTE_MSG_ID_MESSAGE = "remoteMsgId";
    public static final String SERVER_MSG_ID_MESSAGE = "serverMsgId";
    public static final String STATUS_MESSAGE = "status";
    public static final String TABLENAME_MESSAGE = "messages";
    public static final String TIME_SENT_MESSAGE = "timeSent";
    public static final String TYPE_MESSAGE = "type";
    public static final String UUID_MESSAGE = "uuid";
    public static final String TRUE_COUNTERPART_MESSAGE = "trueCounterpart";
    public static final String ERROR_MESSAGE_MESSAGE = "errorMsg";
    public static final String FINGERPRINT_MESSAGE = "axolotl_fingerprint";
    /**
     * id = true makes uuid the primary key, which ORMLite's lookups, updates and deletes by id
     * rely on. Inserting a second message with an existing uuid fails.
     */
    @DatabaseField(columnName = UUID_MESSAGE, id = true, canBeNull = false)
    private String uuid;
    /**
     * Stores the uuid of the message's conversation row (a contact row has no id to point at).
     * foreignAutoRefresh runs a lookup of that conversation for each message read, so large reads
     * issue one extra query per row.
     */
    @DatabaseField(columnName = CONVERSATION_MESSAGE, foreign = true, foreignAutoRefresh = true, canBeNull = false)
    private ConversationDataModel conversationDataModel;
    /**
     * Every String column in this class is NOT NULL. Fields with nothing to record need a non-null
     * value, such as an empty string, before the row can be stored.
     */
    @DatabaseField(columnName = COUNTERPART_MESSAGE, canBeNull = false)
    private String counterpart;
    @DatabaseField(columnName = TRUE_COUNTERPART_MESSAGE, canBeNull = false)
    private String trueCounterpart;
    @DatabaseField(columnName = BODY_MESSAGE, canBeNull = false)
    private String body;
    /**
     * The send time is held in a Java int, so any stored value must fit in 32 bits (at most
     * 2147483647).
     */
    @DatabaseField(columnName = TIME_SENT_MESSAGE, canBeNull = false, dataType = DataType.INTEGER)
    private int timeSent;//INT
    /**
     * The encryption, status and type fields are opaque int codes in this class, and nothing here
     * restricts their range.
     */
    @DatabaseField(columnName = ENCRYPTION_MESSAGE, canBeNull = false, dataType = DataType.INTEGER)
    private int encryption; //numeric
    @DatabaseField(columnName = STATUS_MESSAGE, canBeNull = false, dataType = DataType.INTEGER)
    private int status; //INT
    @DatabaseField(columnName = TYPE_MESSAGE, canBeNull = false, dataType = DataType.INTEGER)
    private int type; //INT
    /**
     * As the note says, the flag is kept in an int rather than a boolean, so the column stores
     * numbers.
     */
    @DatabaseField(columnName = CARBON_MESSAGE, canBeNull = false, dataType = DataType.INTEGER)
    private int carbon; //BOOL no primitive boolean
    /**
     * The oob flag is kept as an int in the same way as carbon.
     */
    @DatabaseField(columnName = OOB_MESSAGE, canBeNull = false, dataType = DataType.INTEGER)
    private int oob;//BOOL no primitive boolean
    @DatabaseField(columnName = EDITED_MESSAGE, canBeNull = false)
    private String edited;
    @DatabaseField(columnName = REMOTE_MSG_ID_MESSAGE, canBeNull = false)
    private String remoteMsgId;
    @DatabaseField(columnName = SERVER_MSG_ID_MESSAGE, canBeNull = false)
    private String serverMsgId;
    @DatabaseField(columnName = RELATIVE_FILE_PATH_MESSAGE, canBeNull = false)
    private String relativeFilePath;
    /**
     * This field is mapped to the column named axolotl_fingerprint, taken from
     * FINGERPRINT_MESSAGE.
     */
    @DatabaseField(columnName = FINGERPRINT_MESSAGE, canBeNull = false)
    private String axolotl_fingerprint;
    /**
     * The column is created with a default of 1. A Java object made with the no-argument
     * constructor still starts with read at 0 until it is loaded or set.
     */
    @DatabaseField(columnName = READ_MESSAGE, canBeNull = false, dataType = DataType.INTEGER, defaultValue = "1")
    private int read;
    @DatabaseField(columnName = ERROR_MESSAGE_MESSAGE, canBeNull = false)
    private String errorMsg;

    /**
     * The output is labelled MessageDataModel and contactDataModel, so searches of logs need those
     * labels, not the class and field names. The conversation appears through its own toString,
     * which is filled in when auto-refresh has loaded it.
     */
    @Override
    public String toString() {
        return "MessageDataModel{" +
                "uuid='" + uuid + '\'' +
                ", contactDataModel=" + conversationDataModel +
                ", counterpart='" + counterpart + '\'' +
                ", trueCounterpart='" + trueCounterpart + '\'' +
                ", body='" + body + '\'' +
                ", timeSent=" + timeSent +
                ", encryption=" + encryption +
                ", status=" + status +
                ", type=" + type +
                ", carbon=" + carbon +
                ", oob=" + oob +
                ", edited='" + edited + '\'' +
                ", remoteMsgId='" + remoteMsgId + '\'' +
                ", serverMsgId='" + serverMsgId + '\'' +
                ", relativeFilePath='" + relativeFilePath + '\'' +
                ", axolotl_fingerprint='" + axolotl_fingerprint + '\'' +
                ", read=" + read +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Reads and writes the conversationDataModel field, although the accessor pair is named for a
     * contact.
     */
    public ConversationDataModel getContactDataModel() {
        return conversationDataModel;
    }

    public void setContactDataModel(ConversationDataModel conversationDataModel) {
        this.conversationDataModel = conversationDataModel;
    }

    public String getCounterpart() {
        return counterpart;
    }

    public void setCounterpart(String counterpart) {
        this.counterpart = counterpart;
    }

    public String getTrueCounterpart() {
        return trueCounterpart;
    }

    public void setTrueCounterpart(String trueCounterpart) {
        this.trueCounterpart = trueCounterpart;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getTimeSent() {
        return timeSent;
    }

    public void setTimeSent(int timeSent) {
        this.timeSent = timeSent;
    }

    public int getEncryption() {
        return encryption;
    }

    public void setEncryption(int encryption) {
        this.encryption = encryption;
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

    public int getCarbon() {
        return carbon;
    }

    public void setCarbon(int carbon) {
        this.carbon = carbon;
    }

    public int getOob() {
        return oob;
    }

    public void setOob(int oob) {
        this.oob = oob;
    }

    public String getEdited() {
        return edited;
    }

    public void setEdited(String edited) {
        this.edited = edited;
    }

    public String getRemoteMsgId() {
        return remoteMsgId;
    }

    public void setRemoteMsgId(String remoteMsgId) {
        this.remoteMsgId = remoteMsgId;
    }

    public String getServerMsgId() {
        return serverMsgId;
    }

    public void setServerMsgId(String serverMsgId) {
        this.serverMsgId = serverMsgId;
    }

    public String getRelativeFilePath() {
        return relativeFilePath;
    }

    public void setRelativeFilePath(String relativeFilePath) {
        this.relativeFilePath = relativeFilePath;
    }

    public String getAxolotl_fingerprint() {
        return axolotl_fingerprint;
    }

    public void setAxolotl_fingerprint(String axolotl_fingerprint) {
        this.axolotl_fingerprint = axolotl_fingerprint;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * The parameters follow the field order. The nine int arguments are positional (timeSent,
     * encryption, status, type, carbon, oob, then read near the end), so a call that swaps two of
     * them still compiles.
     */
    public MessageListDataModel(String uuid, ConversationDataModel conversationDataModel,
                                String counterpart, String trueCounterpart, String body,
                                int timeSent, int encryption, int status, int type, int carbon,
                                int oob, String edited, String remoteMsgId, String serverMsgId,
                                String relativeFilePath, String axolotl_fingerprint, int read,
                                String errorMsg) {
        this.uuid = uuid;
        this.conversationDataModel = conversationDataModel;
        this.counterpart = counterpart;
        this.trueCounterpart = trueCounterpart;
        this.body = body;
        this.timeSent = timeSent;
        this.encryption = encryption;
        this.status = status;
        this.type = type;
        this.carbon = carbon;
        this.oob = oob;
        this.edited = edited;
        this.remoteMsgId = remoteMsgId;
        this.serverMsgId = serverMsgId;
        this.relativeFilePath = relativeFilePath;
        this.axolotl_fingerprint = axolotl_fingerprint;
        this.read = read;
        this.errorMsg = errorMsg;
    }

    /**
     * ORMLite builds instances with this no-argument constructor when it reads rows, and then
     * fills the fields from the columns.
     */
    public MessageListDataModel() {
    }
}
