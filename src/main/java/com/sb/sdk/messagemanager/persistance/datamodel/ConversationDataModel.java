/*
 * Maps one row of the conversations table to a Java object for ORMLite, keyed by a uuid string.
 * The owning account is a foreign reference that is loaded on read. The contact is kept only as
 * two plain strings, its uuid and its jid, with no link that the ORM follows. Every column is
 * declared not null.
 */
package com.sb.sdk.messagemanager.persistance.datamodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ConversationDataModel.TABLENAME_CONVERSATION)
public class ConversationDataModel
{
	public static final String TABLENAME_CONVERSATION = "conversations";
	public static final String UUID_CONVERSATION = "uuid";
	public static final String NAME_CONVERSATION = "name";
	/**
	 * Same column name as the account link in contacts. Only the account's uuid is stored in this
	 * column.
	 */
	public static final String ACCOUNT_CONVERSATION = "accountUuid";
	public static final String CONTACT_CONVERSATION = "contactUuid";
	public static final String CONTACTJID_CONVERSATION = "contactJid";
	public static final String STATUS_CONVERSATION = "status";
	public static final String CREATED_CONVERSATION = "created";
	public static final String MODE_CONVERSATION = "mode";
	public static final String ATTRIBUTES_CONVERSATION = "attributes";

	/**
	 * Primary key: a create with a uuid that is already stored fails, and update, delete and
	 * refresh find the row by this value.
	 */
	@DatabaseField(columnName = UUID_CONVERSATION, canBeNull = false, id = true)
	private String uuid;

	@DatabaseField(columnName = NAME_CONVERSATION, canBeNull = false)
	private String name;

	/**
	 * With foreignAutoRefresh, each conversation that is read triggers one more query to load the
	 * full account.
	 */
	@DatabaseField(columnName = ACCOUNT_CONVERSATION, foreign = true, foreignAutoRefresh = true, canBeNull = false)
	private AccountDataModel accountDataModel;

	/**
	 * These are plain strings, so deleting or changing a contact leaves them untouched, and they
	 * can stop matching the contacts table.
	 */
	@DatabaseField(columnName = CONTACT_CONVERSATION, canBeNull = false)
	private String contactUuid;

	@DatabaseField(columnName = CONTACTJID_CONVERSATION, canBeNull = false)
	private String contactJid;

	@DatabaseField(columnName = STATUS_CONVERSATION, canBeNull = false, dataType = DataType.INTEGER)
	private int status;

	/**
	 * created is a 32-bit int column, so a value above 2,147,483,647 cannot be stored in it.
	 */
	@DatabaseField(columnName = CREATED_CONVERSATION, canBeNull = false, dataType = DataType.INTEGER)
	private int created;

	/**
	 * status and mode are stored as bare integers, and no range of values is checked here.
	 */
	@DatabaseField(columnName = MODE_CONVERSATION, canBeNull = false, dataType = DataType.INTEGER)
	private int mode;

	@DatabaseField(columnName = ATTRIBUTES_CONVERSATION, canBeNull = false)
	private String attributes;


	public AccountDataModel getAccountDataModel() {
		return accountDataModel;
	}

	public void setAccountDataModel(AccountDataModel accountDataModel) {
		this.accountDataModel = accountDataModel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getContactUuid() {
		return contactUuid;
	}

	public void setContactUuid(String contactUuid) {
		this.contactUuid = contactUuid;
	}

	public String getContactJid() {
		return contactJid;
	}

	public void setContactJid(String contactJid) {
		this.contactJid = contactJid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCreated() {
		return created;
	}

	public void setCreated(int created) {
		this.created = created;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getAttributes() {
		return attributes;
	}

	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}

	public ConversationDataModel() {
	}

	/**
	 * The parameters follow the column order above. On create, the uuid of the account passed in
	 * is what gets written to accountUuid, so that account must already carry its uuid.
	 */
	public ConversationDataModel(String uuid, String name, AccountDataModel accountDataModel, String contactUuid, String contactJid, int status, int created, int mode, String attributes) {
		this.uuid = uuid;
		this.name = name;
		this.accountDataModel = accountDataModel;
		this.contactUuid = contactUuid;
		this.contactJid = contactJid;
		this.status = status;
		this.created = created;
		this.mode = mode;
		this.attributes = attributes;
	}

	@Override
	public String toString() {
		return "ConversationDataModel{" +
				"uuid='" + uuid + '\'' +
				", name='" + name + '\'' +
				", accountDataModel=" + accountDataModel +
				", contactUuid='" + contactUuid + '\'' +
				", contactJid='" + contactJid + '\'' +
				", status=" + status +
				", created=" + created +
				", mode=" + mode +
				", attributes='" + attributes + '\'' +
				'}';
	}
}
