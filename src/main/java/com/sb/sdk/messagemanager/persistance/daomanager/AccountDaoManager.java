/*
 * Wraps the account Dao in create, update, delete and refresh calls that never throw a
 * SQLException. On an error each call prints the stack trace and returns 0, the same value as a
 * call that touched no row. The Dao is fetched in the constructor and, if that failed, again on
 * the next call through dao().
 */
package com.sb.sdk.messagemanager.persistance.daomanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.sb.sdk.messagemanager.persistance.DatabaseHelperM;
import com.sb.sdk.messagemanager.persistance.datamodel.AccountDataModel;
import com.sb.sdk.messagemanager.persistance.datamodel.MDatabaseManager;

import java.sql.SQLException;

public class AccountDaoManager
{
	private DatabaseHelperM databaseHelperM;
	private Context mContext;
	Dao<AccountDataModel, Integer> accountDataModelIntegerDao;
	public AccountDaoManager(Context context)
	{
		try
		{
			this.mContext=context;
			databaseHelperM=new MDatabaseManager().getHelper(context);
			accountDataModelIntegerDao=databaseHelperM.getmAccountDao();
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Retries the lookup when the constructor left the Dao null. The helper is fetched again only
	 * if it is null too.
	 */
	private Dao<AccountDataModel, Integer> dao() throws SQLException
	{
		if (accountDataModelIntegerDao == null)
		{
			if (databaseHelperM == null)
			{
				databaseHelperM=new MDatabaseManager().getHelper(mContext);
			}
			accountDataModelIntegerDao=databaseHelperM.getmAccountDao();
		}
		return accountDataModelIntegerDao;
	}
	public int create(AccountDataModel accountDataModel)
	{
		try
		{
			return dao().create(accountDataModel);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		// Returned both on failure and when nothing was written, so callers cannot tell the two
		// cases apart.
		return 0;
	}
	
	public int update(AccountDataModel accountDataModel)
	{
		try
		{
			return dao().update(accountDataModel);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		return 0;
	}
	
	public int delete(AccountDataModel accountDataModel)
	{
		try
		{
			return dao().delete(accountDataModel);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		return 0;
	}
	
	public int refresh(AccountDataModel accountDataModel)
	{
		try
		{
			return dao().refresh(accountDataModel);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		return 0;
	}
}
