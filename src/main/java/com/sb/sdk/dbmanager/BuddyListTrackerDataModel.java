/*
 * Maps one row of the buddy_list_tracker table, linking a contact id to a jid. The public name
 * constants are also used to build the DAO manager's raw INSERT OR REPLACE statement.
 */
package com.sb.sdk.dbmanager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = BuddyListTrackerDataModel.TABLE_NAME_BUDDY_LIST_TRACKER)
public class BuddyListTrackerDataModel {

	public static final String TABLE_NAME_BUDDY_LIST_TRACKER = "buddy_list_tracker";
	public static final String FIELD_NAME_ID = "id";
	public static final String FIELD_NAME_CONTACT_ID = "contact_id";
	public static final String FIELD_NAME_JID = "jid";

	@DatabaseField(generatedId = true, columnName = FIELD_NAME_ID)
	private int id;
	/**
	 * jid must be unique and non-null. That uniqueness is what lets the raw INSERT OR REPLACE
	 * replace an existing row that has the same jid.
	 */
	@DatabaseField(columnName = FIELD_NAME_JID, canBeNull = false, dataType = DataType.STRING, unique = true)
	private String jid;
	@DatabaseField(columnName = FIELD_NAME_CONTACT_ID, canBeNull = false, dataType = DataType.STRING)
	private String contact_id;

	/**
	 * No-argument constructor, which ORMLite needs to build objects from query rows.
	 */
	public BuddyListTrackerDataModel() {
	}

	/**
	 * Arguments come in the same order as the columns of the raw insert: contact id first, then
	 * jid.
	 */
	public BuddyListTrackerDataModel(String contact_id, String jid) {
		this.jid = jid;
		this.contact_id = contact_id;
	}

	public int getId() {
		return id;
	}

	public String getContact_id() {
		return contact_id;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	@Override
	public String toString() {
		return "BuddyListTrackerDataModel{" +
				"id=" + id +
				", contact_id='" + contact_id + '\'' +
				", jid='" + jid + '\'' +
				'}';
	}
}
