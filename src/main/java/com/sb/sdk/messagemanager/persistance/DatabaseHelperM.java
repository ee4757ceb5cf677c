/*
 * Opens one SQLite database through ORMLite and creates a table for each of eleven data-model
 * classes when the file is first made. It hands out one Dao per class, building each on its
 * getter's first call and keeping it in a field until close clears that field. A caller that keeps
 * a Dao from before close keeps that old object. Table creation and upgrade run inside the
 * open-helper callbacks, and any SQLException there is rethrown unchecked, so the open itself
 * fails.
 */
package com.sb.sdk.messagemanager.persistance;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.sb.sdk.messagemanager.persistance.datamodel.AccountDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.ContactDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.ConversationDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.DiscoveryResultsDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.IdentitiesDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.MessageListDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.PreKeysDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.PresenceTemplateDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.SessionsDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.SignedPreKeysDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.StartTimeDataModel;

import java.sql.SQLException;

public class DatabaseHelperM extends OrmLiteSqliteOpenHelper
{
	/**
	 * The platform open helper uses this file name for the database in the app's private storage.
	 * Changing it starts a new, empty database and leaves the old file on disk.
	 */
	private static final String DATABASE_NAME = "sbSoftPhoneAndroid_M.db";
	/**
	 * Schema version passed to the open helper. onUpgrade runs only when this is raised above the
	 * version stored in the file; with the value 1, a fresh install goes through onCreate alone.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Each Dao cache field stays null until its getter first runs and is set back to null by
	 * close.
	 */
	private Dao<AccountDataModel, Integer> mAccountDao = null;
	private Dao<ContactDataModel, Integer> mContactDao = null;
	private Dao<ConversationDataModel, Integer> mConversationDao = null;
	private Dao<DiscoveryResultsDataModel, Integer> mDiscoveryResultDao = null;
	private Dao<IdentitiesDataModel, Integer> mIdentitiesDao = null;
	private Dao<MessageListDataModel, Integer> mMessageListDao = null;
	private Dao<PreKeysDataModel, Integer> mPreKeysDao = null;
	private Dao<PresenceTemplateDataModel, Integer> mPresentTemplateDao = null;
	private Dao<SessionsDataModel, Integer> mSessionsDao = null;
	private Dao<SignedPreKeysDataModel, Integer> mSignedPreKeysDao = null;
	private Dao<StartTimeDataModel, Integer> mStartTimesDao = null;
	
	public DatabaseHelperM(Context context)
	{
		// The null CursorFactory makes the platform use its default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public Dao<AccountDataModel, Integer> getmAccountDao() throws SQLException
	{
		// getDao builds a Dao from the class's table annotations, and the field spares that lookup
		// on later calls. Each getter below follows the same lazy pattern.
		if (mAccountDao == null)
			mAccountDao = getDao(AccountDataModel.class);
		return mAccountDao;
	}

	public Dao<ContactDataModel, Integer> getmContactDao() throws SQLException
	{
		if (mContactDao == null)
			mContactDao = getDao(ContactDataModel.class);
		return mContactDao;
	}

	public Dao<ConversationDataModel, Integer> getmConversationDao() throws SQLException
	{
		if (mConversationDao == null)
			mConversationDao = getDao(ConversationDataModel.class);
		return mConversationDao;
	}

	public Dao<DiscoveryResultsDataModel, Integer> getmDiscoveryResultDao() throws SQLException
	{
		if (mDiscoveryResultDao == null)
			mDiscoveryResultDao = getDao(DiscoveryResultsDataModel.class);
		return mDiscoveryResultDao;
	}

	public Dao<IdentitiesDataModel, Integer> getmIdentitiesDao() throws SQLException
	{
		if (mIdentitiesDao == null)
			mIdentitiesDao = getDao(IdentitiesDataModel.class);
		return mIdentitiesDao;
	}

	public Dao<MessageListDataModel, Integer> getmMessageListDao() throws SQLException
	{
		if (mMessageListDao == null)
			mMessageListDao = getDao(MessageListDataModel.class);
		return mMessageListDao;
	}

	public Dao<PreKeysDataModel, Integer> getmPreKeysDao() throws SQLException
	{
		if (mPreKeysDao == null)
			mPreKeysDao = getDao(PreKeysDataModel.class);
		return mPreKeysDao;
	}

	public Dao<PresenceTemplateDataModel, Integer> getmPresentTemplateDao() throws SQLException
	{
		if (mPresentTemplateDao == null)
			mPresentTemplateDao = getDao(PresenceTemplateDataModel.class);
		return mPresentTemplateDao;
	}

	public Dao<SessionsDataModel, Integer> getmSessionsDao() throws SQLException
	{
		if (mSessionsDao == null)
			mSessionsDao = getDao(SessionsDataModel.class);
		return mSessionsDao;
	}

	public Dao<SignedPreKeysDataModel, Integer> getmSignedPreKeysDao() throws SQLException
	{
		if (mSignedPreKeysDao == null)
			mSignedPreKeysDao = getDao(SignedPreKeysDataModel.class);
		return mSignedPreKeysDao;
	}

	public Dao<StartTimeDataModel, Integer> getmStartTimesDao() throws SQLException
	{
		if (mStartTimesDao == null)
			mStartTimesDao = getDao(StartTimeDataModel.class);
		return mStartTimesDao;
	}

	/**
	 * Runs only when the database file does not exist yet. A SQLException from any table is
	 * rethrown as a RuntimeException, so the failure surfaces from the call that opened the
	 * database instead of being lost.
	 */
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try
		{
			// Accounts is created before contacts and conversations, whose foreign columns hold
			// account uuids.
			TableUtils.createTable(connectionSource, AccountDataModel.class);
			TableUtils.createTable(connectionSource, ContactDataModel.class);
			TableUtils.createTable(connectionSource, ConversationDataModel.class);
			TableUtils.createTable(connectionSource, DiscoveryResultsDataModel.class);
			TableUtils.createTable(connectionSource, IdentitiesDataModel.class);
			TableUtils.createTable(connectionSource, MessageListDataModel.class);
			TableUtils.createTable(connectionSource, PreKeysDataModel.class);
			TableUtils.createTable(connectionSource, PresenceTemplateDataModel.class);
			TableUtils.createTable(connectionSource, SessionsDataModel.class);
			TableUtils.createTable(connectionSource, SignedPreKeysDataModel.class);
			TableUtils.createTable(connectionSource, StartTimeDataModel.class);
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * oldVersion is the version on disk and newVersion the new one. Coming from version 1, every
	 * table is dropped and rebuilt, so all stored rows are lost. From any other version nothing
	 * changes.
	 */
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		if (oldVersion == 1)
		{
			try
			{
				// The third argument, true, makes dropTable ignore errors, so a table that is
				// already missing does not stop the rebuild.
				TableUtils.dropTable(connectionSource, AccountDataModel.class, true);
				TableUtils.dropTable(connectionSource, ContactDataModel.class, true);
				TableUtils.dropTable(connectionSource, ConversationDataModel.class, true);
				TableUtils.dropTable(connectionSource, DiscoveryResultsDataModel.class, true);
				TableUtils.dropTable(connectionSource, IdentitiesDataModel.class, true);
				TableUtils.dropTable(connectionSource, MessageListDataModel.class, true);
				TableUtils.dropTable(connectionSource, PreKeysDataModel.class, true);
				TableUtils.dropTable(connectionSource, PresenceTemplateDataModel.class, true);
				TableUtils.dropTable(connectionSource, SessionsDataModel.class, true);
				TableUtils.dropTable(connectionSource, SignedPreKeysDataModel.class, true);
				TableUtils.dropTable(connectionSource, StartTimeDataModel.class, true);
				// The one-argument onCreate of the ORMLite base class gets a connection source and
				// calls the two-argument onCreate above, which recreates all eleven tables empty.
				onCreate(sqLiteDatabase);
			}
			catch (SQLException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public void close()
	{
		// The base close runs first. The fields are then nulled, so the next getter asks getDao
		// again instead of reusing a Dao created before close.
		super.close();
		mAccountDao = null;
		mContactDao = null;
		mConversationDao = null;
		mDiscoveryResultDao = null;
		mIdentitiesDao = null;
		mMessageListDao = null;
		mPreKeysDao = null;
		mPresentTemplateDao = null;
		mSessionsDao = null;
		mSignedPreKeysDao = null;
		mStartTimesDao = null;
	}

}
