package com.sb.sdk.dbmanager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * this data model for contact sync table.
 * 
 */
@DatabaseTable(tableName = ContactSyncDataModel.TABLE_NAME)
public class ContactSyncDataModel {

	/**
	 * This table is created both in onCreate and in version3Migration.
	 */
	public static final String TABLE_NAME = "contact_sync";

	public static final String FIELD_NAME_ID = "id";
	public static final String FIELD_NAME_CONTACT_ID = "contact_id";
	public static final String FIELD_NAME_DISPLAY_NAME = "display_name";
	public static final String FIELD_NAME_NUMBER = "number";
	public static final String FIELD_NAME_SYNC_STATE = "sync_state";

	@DatabaseField(generatedId = true, columnName = FIELD_NAME_ID)
	private int id;

	/**
	 * contact_id is unique, so a second create for the same contact fails. Change an existing row
	 * with update instead.
	 */
	@DatabaseField(columnName = FIELD_NAME_CONTACT_ID, canBeNull = false, unique = true)
	private String contact_id;

	/**
	 * display_name and number are NOT NULL, so both must be set before create, or the insert
	 * fails.
	 */
	@DatabaseField(columnName = FIELD_NAME_DISPLAY_NAME, canBeNull = false)
	private String display_name;

	@DatabaseField(columnName = FIELD_NAME_NUMBER, canBeNull = false)
	private String number;

	/**
	 * Stored as a boolean column. getContactSyncList(boolean) filters on it.
	 */
	@DatabaseField(columnName = FIELD_NAME_SYNC_STATE, canBeNull = false, dataType = DataType.BOOLEAN)
	private boolean sync_state;

	public ContactSyncDataModel() {
	}

	/**
	 * id stays 0 until the object is created in, or read from, the database.
	 */
	public ContactSyncDataModel(String contact_id, String display_name, String number,
			boolean sync_state) {
		this.contact_id = contact_id;
		this.display_name = display_name;
		this.number = number;
		this.sync_state = sync_state;
	}

	@Override
	public String toString() {
		return "ContactSyncDataModel{" + "id=" + id + ", contact_id='" + contact_id + '\''
				+ ", display_name='" + display_name + '\'' + ", number='" + number + '\''
				+ ", sync_state=" + sync_state + '}';
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		// update, delete and refresh find the row by id, so set it only to a value that exists in
		// the table.
		this.id = id;
	}

	/**
	 * @return the contact_id
	 */
	public String getContact_id() {
		return contact_id;
	}

	/**
	 * @param contact_id
	 *            the contact_id to set
	 */
	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	/**
	 * @return the display_name
	 */
	public String getDisplay_name() {
		return display_name;
	}

	/**
	 * @param display_name
	 *            the display_name to set
	 */
	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	/**
	 * @return the number
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * @param number
	 *            the number to set
	 */
	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * @return the sync_state
	 */
	public boolean isSync_state() {
		return sync_state;
	}

	/**
	 * @param sync_state
	 *            the sync_state to set
	 */
	public void setSync_state(boolean sync_state) {
		this.sync_state = sync_state;
	}

}
