/*
 * Wraps the ORMLite DAO for contact_sync rows, each a contact with a display name, number and sync
 * flag. The constructor caches a DatabaseHelper from a new DatabaseManager and its contact-sync
 * DAO, and each other method makes one call on that DAO. Errors are printed, not thrown. Write
 * methods then return 0, single lookups return null, and both list methods return an empty list.
 */
package com.sb.sdk.dbmanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * this class used to manage contact sync data model
 * 
 */
public class ContactSyncDAOManager {

	private DatabaseHelper databaseHelper;

	private Dao<ContactSyncDataModel, Integer> contactSyncDataModelDao;

	private Context mContext;

	public ContactSyncDAOManager(Context mContext) {
		try {
			this.mContext = mContext;
			DatabaseManager manager = new DatabaseManager();
			databaseHelper = manager.getHelper(mContext);
			contactSyncDataModelDao = databaseHelper.getContactSyncDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param contactSyncDataModel
	 * @return int
	 */
	public int create(ContactSyncDataModel contactSyncDataModel) {
		try {
			// Returns the number of rows inserted, or 0 on error. A duplicate contact_id breaks
			// the unique constraint and also gives 0.
			return contactSyncDataModelDao.create(contactSyncDataModel);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * @param contactSyncDataModel
	 * @return int
	 */
	public int update(ContactSyncDataModel contactSyncDataModel) {
		try {
			return contactSyncDataModelDao.update(contactSyncDataModel);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * @param contactSyncDataModel
	 * @return int
	 */
	public int refresh(ContactSyncDataModel contactSyncDataModel) {
		try {
			// Reloads the object's fields from the row with the same id. Returns the number of
			// rows found, which is 0 if there is none or on error.
			return contactSyncDataModelDao.refresh(contactSyncDataModel);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * @param contactSyncDataModel
	 * @return int
	 */
	public int delete(ContactSyncDataModel contactSyncDataModel) {
		try {
			return contactSyncDataModelDao.delete(contactSyncDataModel);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * call this method to close the database connection.
	 */
	public void close() {
		databaseHelper.close();
		contactSyncDataModelDao.clearObjectCache();
	}

	/**
	 * @return List<ContactSyncDataModel> all contact list
	 */
	public List<ContactSyncDataModel> getContactSyncList() {
		// The empty list is kept when queryForAll throws, so callers get an empty list rather than
		// null on error.
		List<ContactSyncDataModel> contactSyncList = new ArrayList<ContactSyncDataModel>();
		try {
			contactSyncList = contactSyncDataModelDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return contactSyncList;
	}

	/**
	 * @param syncState
	 *            boolean
	 * @return List<ContactSyncDataModel> contact list
	 */
	public List<ContactSyncDataModel> getContactSyncList(boolean syncState) {
		List<ContactSyncDataModel> syncContactList = new ArrayList<ContactSyncDataModel>();
		try {
			QueryBuilder<ContactSyncDataModel, Integer> queryBuilder = contactSyncDataModelDao.queryBuilder();
			// Filters on the boolean sync_state and sorts by ascending generated id. Passing
			// false, for example, lists the contacts whose flag is still false, lowest id first.
			queryBuilder.where().eq(ContactSyncDataModel.FIELD_NAME_SYNC_STATE, syncState);
			queryBuilder.orderBy(ContactSyncDataModel.FIELD_NAME_ID, true);
			PreparedQuery<ContactSyncDataModel> preparedQuery = queryBuilder.prepare();
			syncContactList = contactSyncDataModelDao.query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return syncContactList;
	}

	/**
	 * @param id
	 * @return ContactSyncDataModel
	 */
	public ContactSyncDataModel getSyncedContact(int id) {
		try {
			// Looks up by the generated primary key. Returns null if no row has that id, or on
			// error.
			return contactSyncDataModelDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * @param columnName
	 * @param value
	 * @return ContactSyncDataModel
	 */
	public ContactSyncDataModel getSyncedContactByColumn(String columnName, Object value) {
		try {
			QueryBuilder<ContactSyncDataModel, Integer> queryBuilder = contactSyncDataModelDao.queryBuilder();
			// columnName must be a contact_sync column such as FIELD_NAME_CONTACT_ID. That column
			// is unique, so at most one row matches it. Other columns may match several rows, and
			// only the first is returned.
			queryBuilder.where().eq(columnName, value);
			PreparedQuery<ContactSyncDataModel> preparedQuery = queryBuilder.prepare();
			return contactSyncDataModelDao.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

}
