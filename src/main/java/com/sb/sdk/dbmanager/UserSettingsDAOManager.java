package com.sb.sdk.dbmanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sb.sdk.utilitymanager.DatabaseFieldConstants;

import java.sql.SQLException;
import java.util.List;

/**
 * This class manages user settings data in the database.
 */

public class UserSettingsDAOManager {
    private DatabaseHelper databaseHelper;
    private Dao<UserSettingsDataModel, Integer> userSettingsDAO;


    /**
     * If the helper or DAO lookup throws, the error is only printed and both fields are left
     * unset.
     */
    public UserSettingsDAOManager(Context context) {
        try {
            databaseHelper = (new DatabaseManager()).getHelper(context);
            userSettingsDAO = databaseHelper.getUserSettingsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns an arraylist of the user settings, grouped by contact.
     * @return	The list of user settings.
     */
    public List<UserSettingsDataModel> getUserSettingsList() {
        // Grouping by the contact column makes SQLite return one row per contact value. The query
        // does not fix which row of each group is returned. An empty table gives an empty list,
        // and a SQLException gives null.
        try{
            QueryBuilder< UserSettingsDataModel, Integer> userSettingQueryBuilder = userSettingsDAO.queryBuilder();
            userSettingQueryBuilder.groupBy(DatabaseFieldConstants.USER_SETTINGS.FIELD_NAME.CONTACT_INTEGER.getValue());
            PreparedQuery<UserSettingsDataModel> userSettingPreparedQuery = userSettingQueryBuilder.prepare();
            List<UserSettingsDataModel> userSettings = userSettingsDAO.query(userSettingPreparedQuery);
            return userSettings;
        }catch(SQLException e){
            e.printStackTrace();
            return null;
        }
    }



    /**
     * Returns a single user setting by passing a single constraint consisting of a column and a string value as a parameter.
     * @param fieldName	The column name in the UserSettings table in the SQLite database.
     * @param fieldValue	The value passed for the field parameter.
     * @return	The user setting corresponding to the input parameters.
     */
    public UserSettingsDataModel getUserSettingsBySingleStringParameter(String fieldName, String fieldValue){
        // fieldName is used as a column name, so it must match a column of "usersettings". Only
        // the first matching row is returned, with no ordering. Returns null both when nothing
        // matches and on SQLException.
        try{
            QueryBuilder<UserSettingsDataModel, Integer> userSettingQueryBuilder = userSettingsDAO.queryBuilder();
            Where<UserSettingsDataModel, Integer> where = userSettingQueryBuilder.where();
            where.eq(fieldName, fieldValue);
            PreparedQuery<UserSettingsDataModel> userSettingPreparedQuery = userSettingQueryBuilder.prepare();
            UserSettingsDataModel result = userSettingsDAO.queryForFirst(userSettingPreparedQuery);

            // Both branches return result, so null here means no matching row.
            if(result == null){
                //No object exists!
                return null;
            } else {
                //The record exists, return to caller
                return result;
            }
        }catch(SQLException e){
            e.printStackTrace();
            return null;
        }
    }



    /**
     * Returns a single user setting by passing a single constraint consisting of a column and an integer value as a parameter.
     * @param fieldName	The column name in the UserSettings table in the SQLite database.
     * @param fieldValue	The value passed for the field parameter.
     * @return	The user setting corresponding to the input parameters.
     */
    public UserSettingsDataModel getUserSettingsBySingleIntegerParameter(String fieldName, int fieldValue){
        // Same as the string variant, but compares against an integer value. Null means no match
        // or a database error.
        try{
            QueryBuilder<UserSettingsDataModel, Integer> userSettingQueryBuilder = userSettingsDAO.queryBuilder();
            Where<UserSettingsDataModel, Integer> where = userSettingQueryBuilder.where();
            where.eq(fieldName, fieldValue);
            PreparedQuery<UserSettingsDataModel> userSettingPreparedQuery = userSettingQueryBuilder.prepare();
            UserSettingsDataModel result = userSettingsDAO.queryForFirst(userSettingPreparedQuery);

            if(result == null){
                //No object exists!
                return null;
            } else {
                //The record exists, return to caller
                return result;
            }
        }catch(SQLException e){
            e.printStackTrace();
            return null;
        }
    }



    /**
     * Returns an array list of user settings by passing a single constraint consisting of a column and a string value.
     * @param fieldName	The column name in the UserSettings table in the SQLite database.
     * @param fieldValue	The value passed for the field parameter.
     * @return	An array list of user settings corresponding to the input parameters.
     */
    public List<UserSettingsDataModel> getUserSettingsListBySingleStringParameter(String fieldName, String fieldValue){
        // Returns every matching row. No match gives an empty list, while a SQLException gives
        // null, so callers can tell the two apart.
        try{
            QueryBuilder<UserSettingsDataModel, Integer> userSettingQueryBuilder = userSettingsDAO.queryBuilder();
            Where<UserSettingsDataModel, Integer> where = userSettingQueryBuilder.where();
            where.eq(fieldName, fieldValue);
            PreparedQuery<UserSettingsDataModel> userSettingPreparedQuery = userSettingQueryBuilder.prepare();
            List<UserSettingsDataModel> userSettings = userSettingsDAO.query(userSettingPreparedQuery);
            return userSettings;
        }catch(SQLException e){
            e.printStackTrace();
            return null;
        }
    }



    /**
     * Returns an array list of user settings by passing a single constraint consisting of a column and an integer value.
     * @param fieldName	The column name in the UserSettings table in the SQLite database.
     * @param fieldValue	The value passed for the field parameter.
     * @return	An array list of user settings corresponding to the input parameters.
     */
    public List<UserSettingsDataModel> getUserSettingsListBySingleIntegerParameter(String fieldName, int fieldValue){
        // Integer form of the list query. Empty list means no match, null means a database error.
        try{
            QueryBuilder<UserSettingsDataModel, Integer> userSettingQueryBuilder = userSettingsDAO.queryBuilder();
            Where<UserSettingsDataModel, Integer> where = userSettingQueryBuilder.where();
            where.eq(fieldName, fieldValue);
            PreparedQuery<UserSettingsDataModel> userSettingPreparedQuery = userSettingQueryBuilder.prepare();
            List<UserSettingsDataModel> userSettings = userSettingsDAO.query(userSettingPreparedQuery);
            return userSettings;
        }catch(SQLException e){
            e.printStackTrace();
            return null;
        }
    }



    /**
     * Saves a user setting in the database.
     * @param model	The user setting to be saved in the database.
     * @return	1 if the user setting has been save, 0 otherwise.
     */
    public int saveUserSettings(UserSettingsDataModel model) {
        // create returns the number of rows inserted, normally 1, and fills the generated id into
        // the model. 0 is returned on SQLException too.
        try{
            int n = userSettingsDAO.create(model);
            return n;
        }catch(SQLException e){
            e.printStackTrace();
            return 0;
        }
    }



    /**
     * Updates a user setting in the database.
     * @param model	The user setting to be updated in the database.
     * @return	1 if the user setting has been updated, 0 otherwise.
     */
    public int updateUserSettings(UserSettingsDataModel model){
        // update finds the row by id, so the model must carry an id from an earlier create or
        // query. A model whose id matches no row yields 0.
        try{
            int n = userSettingsDAO.update(model);
            return n;
        }catch(SQLException e){
            e.printStackTrace();
            return 0;
        }
    }



    /**
     * Deletes a user setting in the database.
     * @param model	The user setting to be deleted in the database.
     * @return	1 if the user setting has been deleted, 0 otherwise.
     */
    public int deleteUserSettings(UserSettingsDataModel model) {
        // delete also matches on id only. Other field values are not compared.
        try{
            int n = userSettingsDAO.delete(model);
            return n;
        }catch(SQLException e){
            e.printStackTrace();
            return 0;
        }
    }



    /**
     *Closes the database connection and clears the cache for this connection.
     */
    public void close() {
        // Closes the helper that this manager obtained, then empties this DAO's object cache.
        this.databaseHelper.close();
        this.userSettingsDAO.clearObjectCache();
    }

}
