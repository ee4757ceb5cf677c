/*
 * Wraps an ORMLite DAO for buddy_list_tracker rows, each pairing a contact id with a unique jid.
 * The constructor gets a DatabaseHelper from a new DatabaseManager and caches both the helper and
 * its tracker DAO. Every other method goes through that DAO, and close() shuts the helper. Caught
 * SQL errors are printed and turned into false, 0 or null instead of being thrown, so a failure
 * looks the same as an empty result to the caller.
 */
package com.sb.sdk.dbmanager;

import android.content.Context;
import android.database.SQLException;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class BuddyListTrackerDAOManager {

	private DatabaseHelper databaseHelper;

	private Dao<BuddyListTrackerDataModel, Integer> buddyListTrackerDataModelDao;

	/**
	 * Either SQLException is printed and not rethrown, and the DAO field then stays null.
	 */
	public BuddyListTrackerDAOManager(Context mContext) {
		try {
			DatabaseManager manager = new DatabaseManager();
			databaseHelper = manager.getHelper(mContext);
			buddyListTrackerDataModelDao = databaseHelper.getBuddyListTrackerDataModelDao();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param buddyListTrackerDataModel
	 * @return boolean
	 */
	public boolean createUpdateTracker(BuddyListTrackerDataModel buddyListTrackerDataModel) {
		boolean success = false;
		try {
			// jid is unique in the table, so INSERT OR REPLACE works as an upsert. Saving contact
			// "2" with jid "a" when a row with jid "a" exists deletes that row and inserts a new
			// one with a new generated id. Only java.sql.SQLException is caught here.
			String query = "INSERT OR REPLACE INTO " + BuddyListTrackerDataModel.TABLE_NAME_BUDDY_LIST_TRACKER + " ("
					+ BuddyListTrackerDataModel.FIELD_NAME_CONTACT_ID + ", " + BuddyListTrackerDataModel.FIELD_NAME_JID
					+ ") " + "VALUES(? , ?);";
			this.buddyListTrackerDataModelDao.executeRaw(query, buddyListTrackerDataModel.getContact_id(),
					buddyListTrackerDataModel.getJid());
			success = true;
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * @param buddyListTrackerDataModel
	 * @return int
	 */
	public int update(BuddyListTrackerDataModel buddyListTrackerDataModel) {
		try {
			// ORMLite matches the row by its generated id, so the model should come from a query.
			// Returns the number of rows changed, which is 0 when none matched or on error.
			return buddyListTrackerDataModelDao.update(buddyListTrackerDataModel);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}


	/**
	 * @param buddyListTrackerDataModel
	 * @return int
	 */
	public int delete(BuddyListTrackerDataModel buddyListTrackerDataModel) {
		try {
			return buddyListTrackerDataModelDao.delete(buddyListTrackerDataModel);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * @return List<BuddyListTrackerDataModel>
	 */
	public List<BuddyListTrackerDataModel> getAllBuddyTrackerList() {
		try {
			// Returns null on error, which differs from the empty list returned for a table with
			// no rows.
			return buddyListTrackerDataModelDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * @param field
	 * @param value
	 * @return List<BuddyListTrackerDataModel>
	 */
	public List<BuddyListTrackerDataModel> getBuddyTrackerListByParam(String field, String value) {
		try {
			QueryBuilder<BuddyListTrackerDataModel, Integer> queryBuilder = buddyListTrackerDataModelDao.queryBuilder();
			// field is a column name such as FIELD_NAME_JID. An unknown column makes ORMLite
			// throw, and the method then returns null.
			queryBuilder.where().eq(field, value);
			PreparedQuery<BuddyListTrackerDataModel> preparedQuery = queryBuilder.prepare();
			return buddyListTrackerDataModelDao.query(preparedQuery);
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @return long number of rows in the database
	 */
	public long getTotalRows() {
		try {
			// A result of 0 may mean an empty table or a caught error.
			return buddyListTrackerDataModelDao.countOf();
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * call this method to close the database connection.
	 */
	public void close() {
		// The helper drops its own cached DAOs on close, but this manager keeps its DAO reference.
		databaseHelper.close();
		buddyListTrackerDataModelDao.clearObjectCache();
	}

}
