package com.sb.sdk.dbmanager;

import android.content.Context;

import com.j256.ormlite.cipher.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * database helper class used to manage the creation and upgrading of your database. This class also
 * usually provides the DAOs used by the other classes.
 * 
 * 
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/** the current database version. */
	private final static int DATABASE_VERSION = 6;
	/**
	 * Changing this name makes the helper open a new, empty database instead of the existing file.
	 */
	private final static String DATABASE_NAME = "sbSoftPhoneAndroid.db";

	/**
	 * DAOs are created lazily by the getters below and cached until close() resets them.
	 */
	private Dao<RecentDataModel, Integer> recentDao = null;
	private Dao<UserSettingsDataModel, Integer> usersettingsDao = null;
	private Dao<ProfileDataModel, Integer> profileDao = null;
	private Dao<DialPlanDataModel, Integer> diaplanDao = null;
	private Dao<UserDataModel, Integer> userDao = null;
	private Dao<ContactSyncDataModel, Integer> contactSyncDao = null;
	private Dao<ContactFavoriteDataModel, Integer> contactFavoriteDao = null;
	private Dao<BuddyListTrackerDataModel,Integer> buddyListTrackerDataModelDao = null;

	/** call super to allow this. */
	public DatabaseHelper(Context context) {
		// The version passed here decides whether onCreate or onUpgrade runs when the database is
		// first opened.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/** this is called when the database is first created. */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// A fresh install gets every table at once, including contact_sync, contact_favorite and
		// buddy_list_tracker. A failure is rethrown unchecked, so opening the database fails.
		try {
			TableUtils.createTable(connectionSource, RecentDataModel.class);
			TableUtils.createTable(connectionSource, UserSettingsDataModel.class);
			TableUtils.createTable(connectionSource, ProfileDataModel.class);
			TableUtils.createTable(connectionSource, DialPlanDataModel.class);
			TableUtils.createTable(connectionSource, UserDataModel.class);
			TableUtils.createTable(connectionSource, ContactSyncDataModel.class);
			TableUtils.createTable(connectionSource, ContactFavoriteDataModel.class);
			TableUtils.createTable(connectionSource, BuddyListTrackerDataModel.class);

		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

	}

	/** this is called when your application is upgraded and it has a higher version number. */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newDBVersion) {
		// Migrations must run in version order, because each one alters the schema left by the one
		// before. For example, going from 2 to 4 runs version3Migration and then
		// version4Migration.
		switch (oldVersion) {
		case 1: // 1 is the DB previous version which you are upgrading for the latest DB version
			// From version 1, the old tables are dropped and recreated, so their rows are lost.
			version2Migration(database, connectionSource);
			if (newDBVersion == 3) {
				version3Migration(database, connectionSource);
			}

			if (newDBVersion == 4) {
				version3Migration(database, connectionSource);
				version4Migration(database, connectionSource);
			}

			break;

		case 2:
			version3Migration(database, connectionSource);

			if (newDBVersion >= 4) {
				version4Migration(database, connectionSource);
			}
			if (newDBVersion >= 5) {
				version5Migration(database, connectionSource);
			}
			if (newDBVersion >= 6) {
				version6Migration(database, connectionSource);
			}

			break;
		case 3:
			version4Migration(database, connectionSource);
			if (newDBVersion >= 5) {
				version5Migration(database, connectionSource);
			}
			if (newDBVersion >= 6) {
				version6Migration(database, connectionSource);
			}
			break;
		// From 4, version5Migration creates contact_favorite and adds two profile
		// columns, then version6Migration runs.
		case 4:
			version5Migration(database, connectionSource);
			if (newDBVersion >= 6) {
				version6Migration(database, connectionSource);
			}
			break;
		case 5:
			version6Migration(database, connectionSource);
			break;
		}

	}

	/**
	 * Migrate DataBase from Version 1 to Version 2
	 * @param database
	 * @param connectionSource
	 */
	private void version2Migration(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// The third argument ignores errors, such as a table that does not exist.
			TableUtils.dropTable(connectionSource, RecentDataModel.class, true);
			TableUtils.dropTable(connectionSource, UserSettingsDataModel.class, true);
			TableUtils.dropTable(connectionSource, ProfileDataModel.class, true);
			TableUtils.dropTable(connectionSource, DialPlanDataModel.class, true);
			TableUtils.dropTable(connectionSource, UserDataModel.class, true);
			// Recreates every table from the current models through the single-argument onCreate.
			// Tables and columns that later migrations try to add may therefore already exist;
			// those errors are printed and skipped.
			onCreate(database);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * migrate database from version 1 to version 3 or from 2 to 3
	 * @param database
	 * @param connectionSource
	 */
	private void version3Migration(SQLiteDatabase database, ConnectionSource connectionSource) {

		// ADD NEW COLUMNS TO PROFILE TABLE OF VERSION 3
		try {
			// The five profile ALTERs share one try block, so the first one that fails skips the
			// rest. executeRaw on the profile DAO only runs the SQL text.
			getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN use_zrtp SMALLINT DEFAULT 0");
			getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN secured_account SMALLINT DEFAULT 0");
			// SQLite needs a non-null DEFAULT to add a NOT NULL column, so existing rows receive
			// 'OFFLINE'.
			getProfileDao().executeRaw(
					"ALTER TABLE profile ADD COLUMN sip_profile_type VARCHAR NOT NULL DEFAULT 'OFFLINE'");
			getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN meta_data TEXT");
			getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN uuid VARCHAR");

		} catch (Exception e) {
			e.printStackTrace();
		}

		// ALTER STATEMENT FOR RECENT TABLE FOR ADD NEW COLUMN USER_ID OF VERSION 3
		try {
			// Separate try blocks keep a failure here from stopping the dialplan change or the
			// contact_sync creation. The statement targets recent even though it runs through the
			// profile DAO.
			getProfileDao().executeRaw("ALTER TABLE recent ADD COLUMN user_id INTEGER DEFAULT 0");
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// ALTER STATEMENT FOR DIALPLAN TABLE FOR ADD NEW COLUMN USER_ID OF VERSION 3
		try {
			getProfileDao().executeRaw("ALTER TABLE dialplan ADD COLUMN user_id INTEGER DEFAULT 0");
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// CREATE TABLE STATEMENT FOR CONTACT_SYNC TABLE OF VERSION 3
		try {
			// Throws, and is printed and ignored, when contact_sync already exists.
			TableUtils.createTable(connectionSource, ContactSyncDataModel.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}//end version3Migration method 

	/**
	 * Migrate from version 1 or version 2 or version 3 to version 4
	 * @param database
	 * @param connectionSource
	 */
	private void version4Migration(SQLiteDatabase database, ConnectionSource connectionSource) {

		// ADD NEW COLUMNS TO PROFILE TABLE OF VERSION 4
		try {
			// These three ALTERs share one try block, so the first failure skips the remaining
			// columns.
			getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN messaging_status SMALLINT DEFAULT 0");
			getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN messaging_status_message VARCHAR");
			getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN secure_message SMALLINT DEFAULT 0");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}//end version4Migration

	/**
	 * Migrate DB to version 5
	 * @param database
	 * @param connectionSource
	 */
	private void version5Migration(SQLiteDatabase database, ConnectionSource connectionSource) {

		// add new table contact_favorite to database
		try {
			// If contact_favorite already exists, createTable throws and the two profile columns
			// below are not added.
			TableUtils.createTable(connectionSource, ContactFavoriteDataModel.class);
			getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN display_name VARCHAR");
			getProfileDao().executeRaw("ALTER TABLE profile ADD COLUMN ring_group INTEGER");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Migrate DB to version 6
	 * @param database
	 * @param connectionSource
	 */
	private void version6Migration(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, BuddyListTrackerDataModel.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each getter returns the cached DAO, creating it only on the first call after construction or
	 * after close().
	 */
	public Dao<RecentDataModel, Integer> getRecentDao() throws SQLException {
		if (recentDao == null) {
			recentDao = getDao(RecentDataModel.class);
		}
		return recentDao;
	}

	public Dao<UserSettingsDataModel, Integer> getUserSettingsDao() throws SQLException {
		if (usersettingsDao == null) {
			usersettingsDao = getDao(UserSettingsDataModel.class);
		}
		return usersettingsDao;
	}

	public Dao<ProfileDataModel, Integer> getProfileDao() throws SQLException {
		if (profileDao == null) {
			profileDao = getDao(ProfileDataModel.class);
		}
		return profileDao;
	}

	public Dao<DialPlanDataModel, Integer> getDialPlanDao() throws SQLException {
		if (diaplanDao == null) {
			diaplanDao = getDao(DialPlanDataModel.class);
		}
		return diaplanDao;
	}

	public Dao<UserDataModel, Integer> getUserDao() throws SQLException {
		if (userDao == null) {
			userDao = getDao(UserDataModel.class);
		}
		return userDao;
	}

	public Dao<ContactSyncDataModel, Integer> getContactSyncDao() throws SQLException {
		if (contactSyncDao == null) {
			contactSyncDao = getDao(ContactSyncDataModel.class);
		}
		return contactSyncDao;
	}

	public Dao<ContactFavoriteDataModel, Integer> getContactFavoriteDao() throws SQLException {
		if (contactFavoriteDao == null) {
			contactFavoriteDao = getDao(ContactFavoriteDataModel.class);
		}
		return contactFavoriteDao;
	}

	public Dao<BuddyListTrackerDataModel,Integer> getBuddyListTrackerDataModelDao() throws SQLException{
		if (buddyListTrackerDataModelDao == null) {
			buddyListTrackerDataModelDao = getDao(BuddyListTrackerDataModel.class);
		}
		return buddyListTrackerDataModelDao;
	}


	/** close the connection source and null the reference. */
	@Override
	public void close() {
		// The connection is closed first. The DAO references are then cleared so the getters build
		// new DAOs after reopening.
		super.close();
		recentDao = null;
		usersettingsDao = null;
		profileDao = null;
		diaplanDao = null;
		userDao = null;
		contactSyncDao = null;
		contactFavoriteDao = null;
		buddyListTrackerDataModelDao = null;
	}

	@Override
	protected String getPassword() {
		return null;
	}

}
