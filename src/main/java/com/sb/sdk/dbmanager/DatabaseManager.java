package com.sb.sdk.dbmanager;

import android.content.Context;

/**
 * <h2>DatabaseManager</h2>
 * <p>Hands every DAO manager the one {@link DatabaseHelper} of the process, created on first use
 * with the application context. It keeps that helper itself rather than going through ORMLite's
 * OpenHelperManager, which allows one helper class per process and is already taken by the
 * messaging database.</p>
 */
public class DatabaseManager {

    private static DatabaseHelper databaseHelper;

    public DatabaseHelper getHelper(Context context) {
        synchronized (DatabaseManager.class) {
            if (databaseHelper == null) {
                databaseHelper = new DatabaseHelper(context.getApplicationContext());
            }
            return databaseHelper;
        }
    }
}
