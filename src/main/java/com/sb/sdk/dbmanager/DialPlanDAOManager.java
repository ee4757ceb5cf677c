package com.sb.sdk.dbmanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * Wraps the ORMLite DAO for the dialplan table. Every method catches SQLException, prints it and
 * returns 0, null or nothing, so callers cannot tell a failure from an empty result.
 */
public class DialPlanDAOManager {

	private DatabaseHelper databaseHelper;
	private Dao<DialPlanDataModel, Integer> dialPlanDataModelDao;

	public DialPlanDAOManager(Context context) {
		try {
			// If the helper or the DAO cannot be obtained, the exception is only printed and the
			// fields keep whatever was assigned before the failure.
			databaseHelper = new DatabaseManager().getHelper(context);
			dialPlanDataModelDao = databaseHelper.getDialPlanDao();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// --------------------------------------------------------------------------
	// ---------------------------------- create --------------------------------
	// --------------------------------------------------------------------------

	/**
	 *
	 * DialPlanDAOManager Object to create create in the DB table.
	 * 
	 * @param dialPlanDataModel
	 *            - in
	 * @return (int) - Returns number of records inserted
	 */
	public int create(DialPlanDataModel dialPlanDataModel) {
		try {
			// The returned count comes from ORMLite. A generated id is written back into the
			// passed object.
			return dialPlanDataModelDao.create(dialPlanDataModel);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	// --------------------------------------------------------------------------
	// ---------------------------------- update --------------------------------
	// --------------------------------------------------------------------------

	/**
	 *
	 * DialPlanDAOManager Object to update DIalPlanDataModel in the DB table.
	 * 
	 * @param dialPlanDataModel
	 *            - in
	 * @return (int) - Returns number of records updated
	 */
	public int update(DialPlanDataModel dialPlanDataModel) {
		try {
			return dialPlanDataModelDao.update(dialPlanDataModel);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	// --------------------------------------------------------------------------
	// ---------------------------------- delete --------------------------------
	// --------------------------------------------------------------------------
	/**
	 *
	 * DialPlanDAOManager Object to delete DialPlanDataModel from the DB table.
	 * 
	 * @param dialPlanDataModel
	 *            - in
	 * @return (int) - Returns number of records deleted
	 */
	public int delete(DialPlanDataModel dialPlanDataModel) {
		try {
			return dialPlanDataModelDao.delete(dialPlanDataModel);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 *
	 * DialPlanDAOManager Object to delete DialPlanDataModel from the DB table
	 * where id matches.
	 * 
	 * @param dialPlanId
	 *            - in
	 * @return (int) - Returns number of records deleted
	 */
	public int deleteById(int dialPlanId) {
		try {
			return dialPlanDataModelDao.deleteById(dialPlanId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 *
	 * DialPlanDAOManager Object to delete DialPlanDataModel from the DB table
	 * where profile_id matches.
	 * 
	 * @param profileDataModel
	 *            - in
	 */
	public void deleteByProfile(ProfileDataModel profileDataModel) {
		try {
			DeleteBuilder<DialPlanDataModel, Integer> deleteBuilder = dialPlanDataModelDao
					.deleteBuilder();
			// The foreign column is matched against the profile object. ORMLite compares the
			// profile's id with profile_id, so only the id of the argument matters.
			Where<DialPlanDataModel, Integer> where = deleteBuilder.where();
			where.eq(DialPlanDataModel.FIELD_NAME_PROFILE_ID, profileDataModel);
			// Removes every plan of that profile. The row count is discarded, and a profile with
			// no plans is not an error.
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// --------------------------------------------------------------------------
	// ----------------------------------- get ----------------------------------
	// --------------------------------------------------------------------------
	/**
	 * DialPlanDAOManager Object to get DialPlanDAOManager Object from the DB
	 * based on dialPlanId.
	 * 
	 * @param dialPlanId
	 *            - in
	 * @return dialPlanDataModel - Returns DialPlanDAOManager Object if one exist
	 *         else NULL object is returned
	 */
	public DialPlanDataModel getDialPlan(int dialPlanId) {
		try {
			// Gives null both when no row has this id and when the query fails.
			return dialPlanDataModelDao.queryForId(dialPlanId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 *
	 * DialPlanDAOManager Object to return a list of DialPlanDataModel based on
	 * the profile_id.
	 * 
	 * @param profile_id
	 *            - in
	 * @return (List<DialPlanDataModel> List of dial plans ordered by priority
	 */
	public List<DialPlanDataModel> getDialPlansByProfileId(int profile_id) {

		try {
			QueryBuilder<DialPlanDataModel, Integer> queryBuilder = dialPlanDataModelDao
					.queryBuilder();
			queryBuilder.where().eq(DialPlanDataModel.FIELD_NAME_PROFILE_ID,
					profile_id);
			// Ascending order puts the lowest number first. For example, priorities 5, 1 and 3
			// come back as 1, 3, 5.
			queryBuilder.orderBy(DialPlanDataModel.FIELD_NAME_PRIORITY, true);
			PreparedQuery<DialPlanDataModel> preparedQuery = queryBuilder
					.prepare();
			List<DialPlanDataModel> dialPlanDataModelList = dialPlanDataModelDao
					.query(preparedQuery);
			return dialPlanDataModelList;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// A profile with no plans gives an empty list. Null here means the query failed.
		return null;
	}

	/**
	 *
	 * DialPlanDAOManager Object to close the connection with DB
	 * 
	 * @return none
	 */
	public void close() {
		// The helper is closed first, then the DAO's in-memory object cache is cleared.
		databaseHelper.close();
		dialPlanDataModelDao.clearObjectCache();
	}
}
