/*
 * Provides query, count, update and delete operations over the recent-communication table through
 * one ORMLite DAO of RecentDataModel rows. The constructor looks up a database helper and the DAO
 * once, and every later method works through those two fields; if that lookup throws SQLException,
 * the fields stay null. Each method catches SQLException, prints the stack trace and returns a
 * fallback instead of throwing: null for lists and single rows, 0 for counts and affected-row
 * totals. Most queries sort by the time column, newest first. close() belongs at the end of use,
 * since it closes the helper and empties the DAO's object cache.
 */
package com.sb.sdk.dbmanager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.DatabaseFieldConstants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RecentDAOManager
{
    /**
     * Helper obtained from DatabaseManager in the constructor and closed by close().
     */
    private DatabaseHelper databaseHelper;
    /**
     * DAO for RecentDataModel rows keyed by an Integer id; it comes from the helper, so it is only
     * set if the helper lookup succeeded.
     */
    private Dao<RecentDataModel, Integer> recentDataModelDao;

    public RecentDAOManager(Context context)
    {
        try
        {
            // The helper has to exist before the DAO can be fetched from it, which fixes the order
            // of these two assignments.
            databaseHelper = new DatabaseManager().getHelper(context);
            recentDataModelDao = databaseHelper.getRecentDao();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns one row per distinct pair of phone and group-by data, newest first, or null after a
     * database error.
     */
    public List<RecentDataModel> getRecentList()
    {
        try
        {
            QueryBuilder<RecentDataModel, Integer> queryBuilder = recentDataModelDao.queryBuilder();
            // Grouping on both columns keeps calls to the same number apart when their group-by
            // data differs; for example, three rows for one number under group A and one under
            // group B come back as two rows.
            queryBuilder.groupBy(DatabaseFieldConstants.RECENT.FIELD_NAME.PHONE_STRING.getValue());
            queryBuilder.groupBy(DatabaseFieldConstants.RECENT.FIELD_NAME.GROUP_BY_DATA_STRING.getValue());
            // Passing false orders descending, so the largest time value comes first.
            queryBuilder.orderBy(DatabaseFieldConstants.RECENT.FIELD_NAME.TIME_INTEGER.getValue(), false);
            PreparedQuery<RecentDataModel> preparedQuery = queryBuilder.prepare();
            return recentDataModelDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        // Only reached after a SQLException, so callers must handle null as well as an empty list.
        return null;
    }

    /**
     * Same grouping and ordering as getRecentList, but limited to rows in the missed-call
     * category.
     */
    public List<RecentDataModel> getRecentListMissedCall()
    {
        try
        {
            QueryBuilder<RecentDataModel, Integer> queryBuilder = recentDataModelDao.queryBuilder();
            Where<RecentDataModel, Integer> recent = queryBuilder.where();
            // The WHERE filter applies before GROUP BY, so only missed-call rows are collapsed
            // into groups.
            recent.eq(DatabaseFieldConstants.RECENT.FIELD_NAME.COMMUNICATION_TYPE_CATEGORY_INTEGER.getValue(),
                    DatabaseFieldConstants.RECENT.COMMUNICATION_CATEGORY_CODE.MISS_CALL.getValue());
            queryBuilder.groupBy(DatabaseFieldConstants.RECENT.FIELD_NAME.PHONE_STRING.getValue());
            queryBuilder.groupBy(DatabaseFieldConstants.RECENT.FIELD_NAME.GROUP_BY_DATA_STRING.getValue());
            queryBuilder.orderBy(DatabaseFieldConstants.RECENT.FIELD_NAME.TIME_INTEGER.getValue(), false);
            PreparedQuery<RecentDataModel> preparedQuery = queryBuilder.prepare();
            return recentDataModelDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists every missed-call row whose phone column equals callInfo exactly, newest first,
     * without grouping, so repeated missed calls from one number each appear.
     */
    public List<RecentDataModel> getRecentDetailsListMissedCall(String callInfo)
    {
        try
        {
            QueryBuilder<RecentDataModel, Integer> queryBuilder = recentDataModelDao.queryBuilder();
            Where<RecentDataModel, Integer> recent = queryBuilder.where();
            recent.eq(DatabaseFieldConstants.RECENT.FIELD_NAME.COMMUNICATION_TYPE_CATEGORY_INTEGER.getValue(),
                    DatabaseFieldConstants.RECENT.COMMUNICATION_CATEGORY_CODE.MISS_CALL.getValue())
                    .and()
                    .eq(DatabaseFieldConstants.RECENT.FIELD_NAME.PHONE_STRING.getValue(), callInfo);
            queryBuilder.orderBy(DatabaseFieldConstants.RECENT.FIELD_NAME.TIME_INTEGER.getValue(), false);
            PreparedQuery<RecentDataModel> preparedQuery = queryBuilder.prepare();
            return recentDataModelDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts missed-call rows for one number that are still unseen; the filter uses number,
     * category and status only, so matching rows under any group-by value are counted.
     */
    public int getMissCallCountForAviation(String aCallNumber, String aGroupBy)
    {
        int missCallCount = 0;
        try
        {
            QueryBuilder<RecentDataModel, Integer> queryBuilder = recentDataModelDao.queryBuilder();
            Where<RecentDataModel, Integer> recent = queryBuilder.where();
            recent.eq(DatabaseFieldConstants.RECENT.FIELD_NAME.PHONE_STRING.getValue(), aCallNumber)
                    .and()
                    .eq(DatabaseFieldConstants.RECENT.FIELD_NAME.COMMUNICATION_TYPE_CATEGORY_INTEGER.getValue(),
                            DatabaseFieldConstants.RECENT.COMMUNICATION_CATEGORY_CODE.MISS_CALL.getValue())
                    .and()
                    .eq(DatabaseFieldConstants.RECENT.FIELD_NAME.MESSAGE_STATUS_INTEGER.getValue(),
                            DatabaseFieldConstants.RECENT.CALL_STATUS_CODE.UNSEEN.getValue());
            // countOf runs a COUNT query with the WHERE above; the long result is narrowed to int,
            // so a count beyond int range would wrap.
            long recentCount = queryBuilder.countOf();
            missCallCount = (int) recentCount;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            // A failed count is reported as zero unseen missed calls.
            missCallCount = 0;
        }
        return missCallCount;
    }

    /**
     * Same count as getMissCallCountForAviation with an extra match on group-by data; for a number
     * with two unseen missed calls under group A and one under group B, this returns 2 for A,
     * while the other method returns 3.
     */
    public int getMissCallCountForPlayStore(String aCallNumber, String aGroupByData)
    {
        int missCallCount = 0;
        try
        {
            QueryBuilder<RecentDataModel, Integer> queryBuilder = recentDataModelDao.queryBuilder();
            Where<RecentDataModel, Integer> recent = queryBuilder.where();
            recent.eq(DatabaseFieldConstants.RECENT.FIELD_NAME.PHONE_STRING.getValue(), aCallNumber)
                    .and()
                    .eq(DatabaseFieldConstants.RECENT.FIELD_NAME.COMMUNICATION_TYPE_CATEGORY_INTEGER.getValue(),
                            DatabaseFieldConstants.RECENT.COMMUNICATION_CATEGORY_CODE.MISS_CALL.getValue())
                    .and()
                    .eq(DatabaseFieldConstants.RECENT.FIELD_NAME.MESSAGE_STATUS_INTEGER.getValue(),
                            DatabaseFieldConstants.RECENT.CALL_STATUS_CODE.UNSEEN.getValue())
                    .and()
                    .eq(DatabaseFieldConstants.RECENT.FIELD_NAME.GROUP_BY_DATA_STRING.getValue(), aGroupByData);
            long recentCount = queryBuilder.countOf();
            missCallCount = (int) recentCount;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            missCallCount = 0;
        }
        return missCallCount;
    }

    /**
     * Marks every unseen missed call from the given number as seen, so both count methods then
     * return 0 for that number.
     */
    public void updateMissCallStatus(String aCallNumber)
    {
        try
        {
            UpdateBuilder<RecentDataModel, Integer> recentDataModelIntegerUpdateBuilder = recentDataModelDao.updateBuilder();
            Where<RecentDataModel, Integer> recent = recentDataModelIntegerUpdateBuilder.where();
            // Only unseen missed-call rows match, so already-seen rows and other categories for
            // the number are left untouched.
            recent.eq(DatabaseFieldConstants.RECENT.FIELD_NAME.PHONE_STRING.getValue(), aCallNumber)
                    .and()
                    .eq(DatabaseFieldConstants.RECENT.FIELD_NAME.COMMUNICATION_TYPE_CATEGORY_INTEGER.getValue(),
                            DatabaseFieldConstants.RECENT.COMMUNICATION_CATEGORY_CODE.MISS_CALL.getValue())
                    .and()
                    .eq(DatabaseFieldConstants.RECENT.FIELD_NAME.MESSAGE_STATUS_INTEGER.getValue(),
                            DatabaseFieldConstants.RECENT.CALL_STATUS_CODE.UNSEEN.getValue());
            recentDataModelIntegerUpdateBuilder.updateColumnValue(DatabaseFieldConstants.RECENT.FIELD_NAME.MESSAGE_STATUS_INTEGER.getValue(),
                    DatabaseFieldConstants.RECENT.CALL_STATUS_CODE.SEEN.getValue());
            // Executes the update; the number of changed rows it returns is discarded here.
            recentDataModelIntegerUpdateBuilder.update();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row whose named column equals the string, or null; queryForFirst also
     * yields null when nothing matches, so null does not by itself mean an error.
     */
    public RecentDataModel getRecentBySingleStringParameter(String aColumnName, String aParameterValue)
    {
        try
        {
            QueryBuilder<RecentDataModel, Integer> queryBuilder = recentDataModelDao.queryBuilder();
            Where<RecentDataModel, Integer> recent = queryBuilder.where();
            recent.eq(aColumnName, aParameterValue);
            PreparedQuery<RecentDataModel> preparedQuery = queryBuilder.prepare();
            return recentDataModelDao.queryForFirst(preparedQuery);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Integer-valued twin of getRecentBySingleStringParameter, with the same null result for no
     * match or failure.
     */
    public RecentDataModel getRecentBySingleIntegerParameter(String aColumnName, int aParameterValue)
    {
        try
        {
            QueryBuilder<RecentDataModel, Integer> queryBuilder = recentDataModelDao.queryBuilder();
            Where<RecentDataModel, Integer> recent = queryBuilder.where();
            recent.eq(aColumnName, aParameterValue);
            PreparedQuery<RecentDataModel> preparedQuery = queryBuilder.prepare();
            return recentDataModelDao.queryForFirst(preparedQuery);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns all rows whose named column equals the string, newest first and without grouping.
     */
    public List<RecentDataModel> getRecentListBySingleStringParameter(String aColumnName, String aParameterValue)
    {
        try
        {
            QueryBuilder<RecentDataModel, Integer> queryBuilder = recentDataModelDao.queryBuilder();
            Where<RecentDataModel, Integer> recent = queryBuilder.where();
            recent.eq(aColumnName, aParameterValue);
            queryBuilder.orderBy(DatabaseFieldConstants.RECENT.FIELD_NAME.TIME_INTEGER.getValue(), false);
            PreparedQuery<RecentDataModel> preparedQuery = queryBuilder.prepare();
            return recentDataModelDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the string variant, this groups by phone only, giving one row per number among the
     * matches, newest first.
     */
    public List<RecentDataModel> getRecentListBySingleIntegerParameter(String aColumnName, int aParameterValue)
    {
        try
        {
            QueryBuilder<RecentDataModel, Integer> queryBuilder = recentDataModelDao.queryBuilder();
            Where<RecentDataModel, Integer> recent = queryBuilder.where();
            recent.eq(aColumnName, aParameterValue);
            queryBuilder.groupBy(DatabaseFieldConstants.RECENT.FIELD_NAME.PHONE_STRING.getValue());
            queryBuilder.orderBy(DatabaseFieldConstants.RECENT.FIELD_NAME.TIME_INTEGER.getValue(), false);
            PreparedQuery<RecentDataModel> preparedQuery = queryBuilder.prepare();
            return recentDataModelDao.query(preparedQuery);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inserts the row and returns ORMLite's inserted-row count, or 0 after a database error.
     */
    public int create(RecentDataModel aRecentDataModel)
    {
        try
        {
            return recentDataModelDao.create(aRecentDataModel);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Updates the stored row with the same id; 0 comes back both on error and when no row has that
     * id.
     */
    public int update(RecentDataModel aRecentDataModel)
    {
        try
        {
            return recentDataModelDao.update(aRecentDataModel);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Deletes the stored row with the same id; as with update, 0 covers both error and no matching
     * row.
     */
    public int delete(RecentDataModel aRecentDataModel)
    {
        try
        {
            return recentDataModelDao.delete(aRecentDataModel);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Deletes rows matching the column value and the group-by data together; deleting number X
     * under group A leaves X's rows under group B in place.
     */
    public int deleteByColumn(String aColumnName, String aColumnValue, String aGroupByName)
    {
        int rowsAffected = 0;
        try
        {
            DeleteBuilder<RecentDataModel, Integer> deleteBuilder = recentDataModelDao.deleteBuilder();
            Where<RecentDataModel, Integer> recent = deleteBuilder.where();
            recent.eq(aColumnName, aColumnValue)
                    .and()
                    .eq(DatabaseFieldConstants.RECENT.FIELD_NAME.GROUP_BY_DATA_STRING.getValue(), aGroupByName);
            rowsAffected = deleteBuilder.delete();
        }
        catch (SQLException e)
        {
            rowsAffected = 0;
            e.printStackTrace();
        }
        return rowsAffected;
    }

    /**
     * Deletes by a single column match with no group-by condition, so rows under every group-by
     * value are removed.
     */
    public int deleteByColumnAviation(String aColumnName, String aColumnValue)
    {
        int rowsAffected = 0;
        try
        {
            DeleteBuilder<RecentDataModel, Integer> deleteBuilder = recentDataModelDao.deleteBuilder();
            Where<RecentDataModel, Integer> recent = deleteBuilder.where();
            recent.eq(aColumnName, aColumnValue);
            rowsAffected = deleteBuilder.delete();
        }
        catch (SQLException e)
        {
            rowsAffected = 0;
            e.printStackTrace();
        }
        return rowsAffected;
    }

    /**
     * Writes fullName into the column named by CONTACT_INTEGER for every row whose phone column
     * equals phoneNumber; if no row matches, nothing changes and no row is added.
     */
    public void synUpdateFromContact(String phoneNumber,String fullName) {
        try
        {
            UpdateBuilder<RecentDataModel, Integer> contactDataModelIntegerUpdateBuilder = recentDataModelDao.updateBuilder();
            Where<RecentDataModel, Integer> contact = contactDataModelIntegerUpdateBuilder.where();
            contact.eq(DatabaseFieldConstants.RECENT.FIELD_NAME.PHONE_STRING.getValue(), phoneNumber);
            contactDataModelIntegerUpdateBuilder.updateColumnValue(DatabaseFieldConstants.RECENT.FIELD_NAME.
                            CONTACT_INTEGER.getValue(), fullName);
            contactDataModelIntegerUpdateBuilder.update();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns each distinct destination number, passed through CommonMethods.trimingStringBig, or
     * null if the raw query failed; an empty table gives an empty list.
     */
    public List<String> getNumberList()
    {
        List<String> numberList = null;
        GenericRawResults<String[]> results = null;
        try
        {
            // The raw SQL names the table and column literally instead of using the field
            // constants, so renaming either must be matched here.
            results = recentDataModelDao.queryRaw(
                    "SELECT DISTINCT destination_phone_number FROM recent");
            numberList = new ArrayList<String>();
            for (String[] columns : results)
            {
                numberList.add(CommonMethods.trimingStringBig(columns[0].toString()));
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closing in finally releases the raw result cursor even when the query or the loop
            // throws.
            if (results != null)
            {
                try
                {
                    results.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return numberList;
    }
    
    /**
     * Closes the helper first, then clears any RecentDataModel objects the DAO holds in its cache.
     */
    public void close()
    {
        databaseHelper.close();
        recentDataModelDao.clearObjectCache();
    }
}
