/*
 * Wraps the ORMLite DAO for favorite contacts, with create, update and delete plus lookups by
 * contact id or phone. The constructor caches a DatabaseHelper from a new DatabaseManager along
 * with the helper's favorite DAO, and every method uses that DAO. Errors are printed and mapped to
 * 0 or null rather than thrown.
 */
package com.sb.sdk.dbmanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class ContactFavoriteDAOManager {

	private DatabaseHelper databaseHelper;

	private Dao<ContactFavoriteDataModel, Integer> contactFavoriteDAO;

	public ContactFavoriteDAOManager(Context mContext) {
		try {
			DatabaseManager manager = new DatabaseManager();
			databaseHelper = manager.getHelper(mContext);
			contactFavoriteDAO = databaseHelper.getContactFavoriteDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param favoriteContactDataModel
	 * @return int
	 */
	public int create(ContactFavoriteDataModel favoriteContactDataModel) {
		try {
			// Returns the number of rows inserted, or 0 if the insert throws.
			return contactFavoriteDAO.create(favoriteContactDataModel);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * @param favoriteContactDataModel
	 * @return int
	 */
	public int update(ContactFavoriteDataModel favoriteContactDataModel) {
		try {
			// Rows are matched by id. Returns the number of rows changed, or 0 when none matched
			// or on error.
			return contactFavoriteDAO.update(favoriteContactDataModel);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * @param favoriteContactDataModel
	 * @return int
	 */
	public int delete(ContactFavoriteDataModel favoriteContactDataModel) {
		try {
			return contactFavoriteDAO.delete(favoriteContactDataModel);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * @param ContactID
	 * @return ContactFavoriteDataModel
	 */
	public ContactFavoriteDataModel getFavoriteContactbyID(String ContactID) {
		try {
			QueryBuilder<ContactFavoriteDataModel, Integer> queryBuilder = contactFavoriteDAO.queryBuilder();
			// Only the first matching row is returned. Null means either no match or a caught
			// error.
			queryBuilder.where().eq(ContactFavoriteDataModel.FIELD_NAME_CONTACT_ID, ContactID);
			PreparedQuery<ContactFavoriteDataModel> preparedQuery = queryBuilder.prepare();
			return contactFavoriteDAO.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * call this method to close the database connection.
	 */
	public void close() {
		databaseHelper.close();
		contactFavoriteDAO.clearObjectCache();
	}

	/**
	 * @return List<ContactFavoriteDataModel>
	 */
	public List<ContactFavoriteDataModel> getAllFavoriteContacts() {
		try {
			// Null here means an error, not an empty table.
			return contactFavoriteDAO.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @return favorites whose contact id or default phone equals the given value
	 */
	public List<ContactFavoriteDataModel> getFilteredFavoriteContacts(String phone) {
		try {
			// Runs two equality queries and appends the second result to the first. Rows matching
			// on contact_id come before rows matching on default_phone, and a row matching both
			// appears twice. For example, with phone "555", a favorite whose contact_id and
			// default_phone are both "555" is returned twice.
			List<ContactFavoriteDataModel> contactFavoriteDataModel = contactFavoriteDAO
					.queryForEq("contact_id", phone);
			contactFavoriteDataModel.addAll(contactFavoriteDAO.queryForEq("default_phone", phone));
			return contactFavoriteDataModel;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

}
