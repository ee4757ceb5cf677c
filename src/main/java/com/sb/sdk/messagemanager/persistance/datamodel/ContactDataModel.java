/*
 * Maps one row of the contacts table to a Java object for ORMLite and links each contact to the
 * account that owns it through a foreign column. Each contact is told apart by the unique jid
 * column. All twelve columns are declared not null, so the account and every String field must be
 * set before a create. The no-argument constructor is the one ORMLite uses to build objects from
 * rows.
 */
package com.sb.sdk.messagemanager.persistance.datamodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ContactDataModel.TABLENAME_CONTACT)
public class ContactDataModel
{

	public static final String TABLENAME_CONTACT = "contacts";
	/**
	 * Column for the foreign account key. Conversations use the same column name for their account
	 * link.
	 */
	public static final String ACCOUNT_CONTACT	= "accountUuid"	;
	public static final String SYSTEMNAME_CONTACT	= "systemname"	;
	public static final String SERVERNAME_CONTACT	= "servername"	;
	public static final String JID_CONTACT	= "jid"	;
	public static final String OPTIONS_CONTACT	= "options"	;
	public static final String SYSTEMACCOUNT_CONTACT	= "systemaccount"	;
	public static final String PHOTOURI_CONTACT	= "photouri"	;
	/**
	 * The constant name and the column name differ: KEYS_CONTACT maps to the pgpkey column.
	 */
	public static final String KEYS_CONTACT	= "pgpkey"	;
	public static final String AVATAR_CONTACT	= "avatar"	;
	public static final String LAST_PRESENCE_CONTACT	= "last_presence"	;
	public static final String LAST_TIME_CONTACT	= "last_time"	;
	public static final String GROUPS_CONTACT	= "groups"	;

	/**
	 * Only the account's uuid is written to column accountUuid. foreignAutoRefresh loads the rest
	 * of the account whenever a contact is read. An account has many contacts, so the column is not
	 * unique.
	 */
	@DatabaseField(columnName = ACCOUNT_CONTACT, canBeNull = false, foreign = true, foreignAutoRefresh = true)
	private AccountDataModel accountDataModel;
	
	@DatabaseField(columnName	= SYSTEMNAME_CONTACT,	canBeNull = false)
	private String systemname;

	@DatabaseField(columnName	= SERVERNAME_CONTACT,	canBeNull = false)
	private String servername;
	
	/**
	 * unique = true makes a second contact with the same jid fail on create, even under another
	 * account, because the constraint covers this column alone.
	 */
	@DatabaseField(columnName	= JID_CONTACT,	canBeNull = false, unique = true)
	private String jid;
	
	@DatabaseField(columnName	= OPTIONS_CONTACT,	canBeNull = false, dataType = DataType.INTEGER)
	private int options;
	
	@DatabaseField(columnName	= SYSTEMACCOUNT_CONTACT,	canBeNull = false, dataType = DataType.INTEGER)
	private int systemaccount;
	
	@DatabaseField(columnName	= PHOTOURI_CONTACT,	canBeNull = false)
	private String photouri;
	
	@DatabaseField(columnName	= KEYS_CONTACT,	canBeNull = false)
	private String pgpkey;
	
	@DatabaseField(columnName	= AVATAR_CONTACT,	canBeNull = false)
	private String avatar;
	
	@DatabaseField(columnName	= LAST_PRESENCE_CONTACT,	canBeNull = false)
	private String last_presence;
	
	/**
	 * last_time is an int column, and a Java int stops at 2,147,483,647. A millisecond count from
	 * the epoch no longer fits in that range, while a count in seconds still does.
	 */
	@DatabaseField(columnName	= LAST_TIME_CONTACT,	canBeNull = false, dataType = DataType.INTEGER)
	private int last_time;
	
	/**
	 * Groups are kept in a single text column, so the caller has to pack any list of groups into
	 * one string.
	 */
	@DatabaseField(columnName	= GROUPS_CONTACT,	canBeNull = false)
	private String groups;

	/**
	 * The nested account is printed through its own toString, so the output also holds every
	 * account field.
	 */
	@Override
	public String toString() {
		return "ContactDataModel{" +
				"accountDataModel=" + accountDataModel +
				", systemname='" + systemname + '\'' +
				", servername='" + servername + '\'' +
				", jid='" + jid + '\'' +
				", options=" + options +
				", systemaccount=" + systemaccount +
				", photouri='" + photouri + '\'' +
				", pgpkey='" + pgpkey + '\'' +
				", avatar='" + avatar + '\'' +
				", last_presence='" + last_presence + '\'' +
				", last_time=" + last_time +
				", groups='" + groups + '\'' +
				'}';
	}

	/**
	 * Sets all twelve fields. On create, the uuid of the account passed in is what gets written to
	 * accountUuid, so that account must already hold its uuid.
	 */
	public ContactDataModel(AccountDataModel accountDataModel, String systemname, String servername, String jid, int options, int systemaccount, String photouri, String pgpkey, String avatar, String last_presence, int last_time, String groups) {
		this.accountDataModel = accountDataModel;
		this.systemname = systemname;
		this.servername = servername;
		this.jid = jid;
		this.options = options;
		this.systemaccount = systemaccount;
		this.photouri = photouri;
		this.pgpkey = pgpkey;
		this.avatar = avatar;
		this.last_presence = last_presence;
		this.last_time = last_time;
		this.groups = groups;
	}


	public ContactDataModel() {
	}

	public AccountDataModel getAccountDataModel() {
		return accountDataModel;
	}

	public void setAccountDataModel(AccountDataModel accountDataModel) {
		this.accountDataModel = accountDataModel;
	}

	public String getSystemname() {
		return systemname;
	}

	public void setSystemname(String systemname) {
		this.systemname = systemname;
	}

	public String getServername() {
		return servername;
	}

	public void setServername(String servername) {
		this.servername = servername;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public int getOptions() {
		return options;
	}

	public void setOptions(int options) {
		this.options = options;
	}

	public int getSystemaccount() {
		return systemaccount;
	}

	public void setSystemaccount(int systemaccount) {
		this.systemaccount = systemaccount;
	}

	public String getPhotouri() {
		return photouri;
	}

	public void setPhotouri(String photouri) {
		this.photouri = photouri;
	}

	public String getPgpkey() {
		return pgpkey;
	}

	public void setPgpkey(String pgpkey) {
		this.pgpkey = pgpkey;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLast_presence() {
		return last_presence;
	}

	public void setLast_presence(String last_presence) {
		this.last_presence = last_presence;
	}

	public int getLast_time() {
		return last_time;
	}

	public void setLast_time(int last_time) {
		this.last_time = last_time;
	}

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}
}
