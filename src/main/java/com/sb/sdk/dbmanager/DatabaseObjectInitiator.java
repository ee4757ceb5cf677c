/*
 * Builds one of each of eight DAO manager objects from a single Context and exposes them as public
 * fields, so callers can reach every table through one holder. closeDatabaseObjectInitiator closes
 * each manager and then drops its reference, so all fields read null afterwards. toString lists
 * the fields by reflection instead of naming them one by one.
 */
package com.sb.sdk.dbmanager;

import android.content.Context;

import java.lang.reflect.Field;

public class DatabaseObjectInitiator {

	public UserSettingsDAOManager userSettingsDAOManager;
	public RecentDAOManager recentDAOManager;
	public ProfileDAOManager profileDAOManager;
	public DialPlanDAOManager dialPlanDAOManager;
	public UserDAOManager userDAOManager;
	public ContactSyncDAOManager contactSyncDAOManager;
	public ContactFavoriteDAOManager contactFavoriteDAOManager;
	public BuddyListTrackerDAOManager buddyListTrackerDAOManager;

	public DatabaseObjectInitiator(Context context) {
		userSettingsDAOManager = new UserSettingsDAOManager(context);
		recentDAOManager = new RecentDAOManager(context);
		profileDAOManager = new ProfileDAOManager(context);
		dialPlanDAOManager = new DialPlanDAOManager(context);
		userDAOManager = new UserDAOManager(context);
		contactSyncDAOManager = new ContactSyncDAOManager(context);
		contactFavoriteDAOManager = new ContactFavoriteDAOManager(context);
		buddyListTrackerDAOManager = new BuddyListTrackerDAOManager(context);
	}

	/**
	 * Every manager is closed before any field is nulled. Call this at most once: a second call
	 * would hit the nulled fields and throw a NullPointerException.
	 */
	public void closeDatabaseObjectInitiator() {
		userSettingsDAOManager.close();
		recentDAOManager.close();
		profileDAOManager.close();
		dialPlanDAOManager.close();
		userDAOManager.close();
		contactSyncDAOManager.close();
		contactFavoriteDAOManager.close();
		buddyListTrackerDAOManager.close();

		userSettingsDAOManager = null;
		recentDAOManager = null;
		profileDAOManager = null;
		dialPlanDAOManager = null;
		userDAOManager = null;
		contactSyncDAOManager = null;
		contactFavoriteDAOManager = null;
		buddyListTrackerDAOManager = null;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		String newLine = System.getProperty("line.separator");

		builder.append(this.getClass().getName() + " Object {");
		builder.append(newLine);

		// getDeclaredFields returns only fields declared in this class, so inherited fields are
		// never listed.
		Field[] fields = this.getClass().getDeclaredFields();
		for (Field field : fields) {
			builder.append("  ");
			try {
				builder.append(field.getName());
				builder.append(": ");
				// The fields are public, so the read succeeds. After closing, each value prints as
				// "null". If the read failed, the line would end after ": " with no value.
				builder.append(field.get(this));
			} catch (IllegalAccessException ex) {
			}
			builder.append(newLine);
		}
		builder.append("}");

		return builder.toString();
	}
}
