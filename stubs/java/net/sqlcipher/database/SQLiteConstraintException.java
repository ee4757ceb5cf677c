// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteConstraintException (not served): a
// constraint failure; the database is Android's, whose own exception this extends.
package net.sqlcipher.database;

/**
 * <h2>SQLiteConstraintException</h2>
 * <p>
 * A unique or other constraint was broken.</p>
 */
public class SQLiteConstraintException extends android.database.sqlite.SQLiteConstraintException {
}
