// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (not served): wraps Android's
// own SQLiteDatabase; nothing is encrypted and no native library is loaded.
package net.sqlcipher.database;

import android.content.Context;
import android.util.Log;

/**
 * <h2>SQLiteDatabase</h2>
 * <p>
 * An open database as the SQLCipher helper hands it on: Android's database, unencrypted.</p>
 */
public class SQLiteDatabase {

    private static final String TAG = "SQLiteDatabase";

    private final android.database.sqlite.SQLiteDatabase database;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Nothing to load: Android's SQLite is used as it is.
     */
    public static void loadLibs(Context context) {
        Log.d(TAG, "loadLibs: Android's SQLite is used, unencrypted");
    }

    /**
     * The Android database behind this one.
     */
    public android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
        return database;
    }
}
