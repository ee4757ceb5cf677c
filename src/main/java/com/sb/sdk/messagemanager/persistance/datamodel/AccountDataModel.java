/*
 * Maps one row of the accounts table to a Java object for ORMLite, with the column names kept as
 * public constants. The uuid string is the primary key. Every column except status and
 * status_message is declared not null, so an insert with any other String field left null fails in
 * the database. The no-argument constructor is the one ORMLite uses to build an object before
 * setting its fields from a row.
 */
package com.sb.sdk.messagemanager.persistance.datamodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = AccountDataModel.TABLENAME_ACCOUNT)
public class AccountDataModel
{

	/**
	 * The annotations below also use these constants, so renaming a constant renames its column,
	 * and existing databases then need a schema change.
	 */
	public static final String TABLENAME_ACCOUNT = "accounts";
	public static final String UUID_ACCOUNT = "uuid";
	public static final String SERVER_ACCOUNT = "server";
	public static final String STATUS_ACCOUNT = "status";
	public static final String USERNAME_ACCOUNT = "username";
	public static final String PORT_ACCOUNT = "port";
	public static final String PASSWORD_ACCOUNT = "password";
	public static final String OPTIONS_ACCOUNT = "options";
	public static final String ROSTERVERSION_ACCOUNT = "rosterversion";
	public static final String KEYS_ACCOUNT = "keys";
	public static final String AVATAR_ACCOUNT = "avatar";
	public static final String HOSTNAME_ACCOUNT = "hostname";
	public static final String STATUS_MESSAGE_ACCOUNT = "status_message";
	public static final String DISPLAY_NAME_ACCOUNT = "display_name";


	/**
	 * id = true makes this the primary key. A create with a uuid that is already stored fails, and
	 * update, delete and refresh find the row by this value.
	 */
	@DatabaseField(columnName = UUID_ACCOUNT, id = true, canBeNull = false)
	private String uuid;

	@DatabaseField(columnName = SERVER_ACCOUNT, canBeNull = false)
	private String server;
	
	@DatabaseField(columnName = STATUS_ACCOUNT, canBeNull = true)
	private String status;
	
	@DatabaseField(columnName = USERNAME_ACCOUNT, canBeNull = false)
	private String username;
	
	/**
	 * A Java int can never be null, so the not-null rule on this column adds nothing for rows
	 * written through this class. An unset port is stored as 0; the same holds for options.
	 */
	@DatabaseField(columnName = PORT_ACCOUNT, canBeNull = false,dataType = DataType.INTEGER)
	private int port;
	
	@DatabaseField(columnName = PASSWORD_ACCOUNT, canBeNull = false)
	private String password;
	
	@DatabaseField(columnName = OPTIONS_ACCOUNT, canBeNull = false, dataType = DataType.INTEGER)
	private int options;

	@DatabaseField(columnName = ROSTERVERSION_ACCOUNT, canBeNull = false)
	private String rosterversion;
	
	@DatabaseField(columnName = KEYS_ACCOUNT, canBeNull = false)
	private String keys;
	
	@DatabaseField(columnName = AVATAR_ACCOUNT, canBeNull = false)
	private String avatar;
	
	@DatabaseField(columnName = HOSTNAME_ACCOUNT, canBeNull = false)
	private String hostname;
	
	/**
	 * Together with status, this is one of the two nullable columns. A null is stored as SQL NULL
	 * and read back as null.
	 */
	@DatabaseField(columnName = STATUS_MESSAGE_ACCOUNT,  canBeNull = true)
	private String status_message;
	
	@DatabaseField(columnName = DISPLAY_NAME_ACCOUNT, canBeNull = false)
	private String display_name;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getOptions() {
		return options;
	}

	public void setOptions(int options) {
		this.options = options;
	}

	public String getRosterversion() {
		return rosterversion;
	}

	public void setRosterversion(String rosterversion) {
		this.rosterversion = rosterversion;
	}

	public String getKeys() {
		return keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getStatus_message() {
		return status_message;
	}

	public void setStatus_message(String status_message) {
		this.status_message = status_message;
	}

	@Override
	public String toString() {
		return "AccountDataModel{" +
				"uuid='" + uuid + '\'' +
				", username='" + username + '\'' +
				", server='" + server + '\'' +
				", password='" + password + '\'' +
				", options=" + options +
				", rosterversion='" + rosterversion + '\'' +
				", keys='" + keys + '\'' +
				", avatar='" + avatar + '\'' +
				", display_name='" + display_name + '\'' +
				", hostname='" + hostname + '\'' +
				", port=" + port +
				", status='" + status + '\'' +
				", status_message='" + status_message + '\'' +
				'}';
	}

	public AccountDataModel() {
	}

	/**
	 * The parameters follow the order of the fields in toString, not the order of the column
	 * declarations. Most of them are Strings, so two arguments can be swapped without a compile
	 * error. uuid comes first and status_message last.
	 */
	public AccountDataModel(String uuid, String username, String server, String password, int options, String rosterversion, String keys, String avatar, String display_name, String hostname, int port, String status, String status_message) {
		super();
		this.uuid = uuid;
		this.username = username;
		this.server = server;
		this.password = password;
		this.options = options;
		this.rosterversion = rosterversion;
		this.keys = keys;
		this.avatar = avatar;
		this.display_name = display_name;
		this.hostname = hostname;
		this.port = port;
		this.status = status;
		this.status_message = status_message;
	}
	
	
}
