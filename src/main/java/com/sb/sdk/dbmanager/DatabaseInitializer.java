package com.sb.sdk.dbmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the prebuilt database from the assets folder when it does not exist yet.
 */
public class DatabaseInitializer extends SQLiteOpenHelper {

	/**
	 * Static, so it is rebuilt by every constructor call and shared by all instances.
	 */
	private static String DB_PATH;

	private static File mDirectory;

	private static String DB_NAME = "sbSoftPhoneAndroid.sqlite";

	private SQLiteDatabase database;

	private final Context context;

	/**
	 * @param context
	 */
	public DatabaseInitializer(Context context) {

		// Version 1 with empty onCreate and onUpgrade: this helper only copies the file and never
		// builds or migrates a schema.
		super(context, DB_NAME, null, 1);
		this.context = context;
		// The app's own data folder.
		mDirectory = new File(context.getApplicationInfo().dataDir);
		DB_PATH = mDirectory.getAbsolutePath() + File.separator + "database";

	}// DataBase

	/**
	 * Copies the database from the assets folder if it does not exist yet.
	 * 
	 * @throws java.io.IOException
	 */
	public void createDatabase() throws IOException {

		// Copies only when the file is absent. An existing file is never overwritten, even if the
		// asset changes.
		boolean dbExist = checkDatabase();

		if (!dbExist) {
			copyDatabase();
		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDatabase() {

		try {
			// Must build the same path that copyDatabase writes to, or the existence check and the
			// copy disagree.
			String myPath = DB_PATH + DB_NAME;
			File file = new File(myPath);
			if (file.exists()) {
				return true;
			} else {
				return false;
			}

		} catch (SQLiteException e) {

			return false;

		}

	}// checkDatabase

	/**
	 * Copies your database from your local assets-folder to the database path, from where it
	 * can be accessed and handled. This is done by transfering byte stream.
	 * */
	private void copyDatabase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = context.getAssets().open(DB_NAME);
		try {

		// Path to the target db
		String outFileName = DB_PATH + DB_NAME;

		// Open the target db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		try {

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;

		// read returns -1 at end of stream. Each pass writes only the length bytes actually read,
		// at most 1024.
		while ((length = myInput.read(buffer)) > 0) {

			myOutput.write(buffer, 0, length);

		}

		// Close the streams
		myOutput.flush();

		} finally {
		myOutput.close();
		}

		} finally {
		myInput.close();
		}

	}// copyDatabase

	@Override
	public synchronized void close() {

		if (database != null) {
			database.close();
		}
		super.close();

	}// close

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}// onUpgrade

}
