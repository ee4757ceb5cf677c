// Stand-in for ormlite-sqlcipher's com.j256.ormlite.cipher.android.apptools.OrmLiteSqliteOpenHelper
// (not served): hands on to ormlite-android's helper over Android's SQLite; nothing is encrypted.
package com.j256.ormlite.cipher.android.apptools;

import android.content.Context;

import com.j256.ormlite.support.ConnectionSource;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * <h2>OrmLiteSqliteOpenHelper</h2>
 * <p>
 * The SQLCipher flavour of ormlite's open helper. Creation and upgrade come from ormlite-android's
 * helper and reach the subclass with the database wrapped as a {@link SQLiteDatabase}. The
 * password is not used: the database is Android's, unencrypted (the app's password is null).</p>
 */
public abstract class OrmLiteSqliteOpenHelper
        extends com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper {

    public OrmLiteSqliteOpenHelper(Context context, String databaseName,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    /**
     * The database was created: make the tables.
     */
    public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    /**
     * The database is older than the helper's version: migrate it.
     */
    public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
            int oldVersion, int newVersion);

    /**
     * The database password; not used here.
     */
    protected abstract String getPassword();

    /**
     * Creates the tables again in the given database, as on first creation.
     */
    public void onCreate(SQLiteDatabase database) {
        onCreate(database.getAndroidDatabase());
    }

    @Override
    public void onCreate(android.database.sqlite.SQLiteDatabase database,
            ConnectionSource connectionSource) {
        onCreate(new SQLiteDatabase(database), connectionSource);
    }

    @Override
    public void onUpgrade(android.database.sqlite.SQLiteDatabase database,
            ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onUpgrade(new SQLiteDatabase(database), connectionSource, oldVersion, newVersion);
    }
}
