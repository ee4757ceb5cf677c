/*
 * Maps one row of the "dialplan" table through ORMLite. Each row belongs to a profile by a foreign
 * key in profile_id and holds a name, a number to match, a prefix to remove, a prefix to add and
 * an integer priority. The column-name constants are shared with query code, such as
 * DialPlanDAOManager's filter on profile_id and its ordering by priority.
 */
package com.sb.sdk.dbmanager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = DialPlanDataModel.TABLE_NAME_DIALPLAN)
public class DialPlanDataModel {

	/*
	 * ORMLite needs a no-argument constructor in order to build records
	 * retrieved using SELECT statement
	 */

	public static final String TABLE_NAME_DIALPLAN = "dialplan";

	public static final String FIELD_NAME_PROFILE_ID = "profile_id";
	public static final String FIELD_NAME_ID = "id";
	public static final String FIELD_NAME_PRIORITY = "priority";
	/**
	 * The column name is this exact literal, trailing spaces included, so code that refers to the
	 * column should use the constant rather than retype the name.
	 */
	public static final String FIELD_NAME_NAME = "name  ";
	public static final String FIELD_NAME_MATCH_NUMBER = "match_number";
	public static final String FIELD_NAME_REMOVE_PREFIX = "remove_prefix";
	public static final String FIELD_NAME_ADD_PREFIX = "add_prefix";

	/**
	 * The database assigns this value on insert; until then it stays 0.
	 */
	@DatabaseField(columnName = FIELD_NAME_ID, generatedId = true)
	private int id;

	/**
	 * With no columnName given, the Java field name user_id is used as the column name.
	 */
	@DatabaseField(canBeNull = true)
	private int user_id;

	/**
	 * Only the profile's id is stored in profile_id. foreignAutoRefresh loads the full profile
	 * whenever a dial plan is read. canBeNull = false means an insert needs a profile set.
	 */
	@DatabaseField(canBeNull = false, foreign = true, columnName = FIELD_NAME_PROFILE_ID, foreignAutoRefresh = true)
	private ProfileDataModel profile;

	@DatabaseField(canBeNull = false, columnName = FIELD_NAME_NAME)
	private String name;

	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_MATCH_NUMBER, defaultValue = "")
	private String match_number;

	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_REMOVE_PREFIX, defaultValue = "")
	private String remove_prefix;

	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_ADD_PREFIX, defaultValue = "")
	private String add_prefix;

	/**
	 * Lower values come first: getDialPlansByProfileId sorts ascending, and
	 * ProfileDAOManager.getDialPlans sorts the same way. For example, priorities 3, 0, 1 come back
	 * as 0, 1, 3.
	 */
	@DatabaseField(canBeNull = true, columnName = FIELD_NAME_PRIORITY, defaultValue = "0")
	private int priority;

	public DialPlanDataModel() {
	}

	/**
	 * Leaves id at 0 so the database assigns it on create. user_id is not set here and stays 0.
	 */
	public DialPlanDataModel(ProfileDataModel profile, String name,
			String match_number, String remove_prefix, String add_prefix,
			int priority) {
		this.profile = profile;
		this.name = name;
		this.match_number = match_number;
		this.remove_prefix = remove_prefix;
		this.add_prefix = add_prefix;
		this.priority = priority;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ProfileDataModel getProfile() {
		return profile;
	}

	public void setProfile(ProfileDataModel profile) {
		this.profile = profile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMatch_number() {
		return match_number;
	}

	public void setMatch_number(String match_number) {
		this.match_number = match_number;
	}

	public String getRemove_prefix() {
		return remove_prefix;
	}

	public void setRemove_prefix(String remove_prefix) {
		this.remove_prefix = remove_prefix;
	}

	public String getAdd_prefix() {
		return add_prefix;
	}

	public void setAdd_prefix(String add_prefix) {
		this.add_prefix = add_prefix;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	@Override
	public String toString() {
		// user_id is left out. The profile appears through its own toString.
		return "DialPlanDataModel{" + "id=" + id + ", profile=" + profile
				+ ", name='" + name + '\'' + ", match_number='" + match_number
				+ '\'' + ", remove_prefix='" + remove_prefix + '\''
				+ ", add_prefix='" + add_prefix + '\'' + ", priority="
				+ priority + '}';
	}
}
