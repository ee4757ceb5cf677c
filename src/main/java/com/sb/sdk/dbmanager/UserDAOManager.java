package com.sb.sdk.dbmanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * This class manages user data in the database.
 */

public class UserDAOManager {
    private DatabaseHelper databaseHelper;
    private Dao<UserDataModel, Integer> userDAO;

    /**
     * If the helper or DAO lookup throws, the error is printed and both fields are left unset.
     */
    public UserDAOManager(Context context) {
        try {
            databaseHelper = (new DatabaseManager()).getHelper(context);
            userDAO = databaseHelper.getUserDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     *Closes the database connection and clears the cache for this connection.
     */
    public void close() {
        // Closes the helper first, then empties this DAO's object cache.
        if (this.databaseHelper != null) {
            this.databaseHelper.close();
        }
        if (this.userDAO != null) {
            this.userDAO.clearObjectCache();
        }
    }

}
