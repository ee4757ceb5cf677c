package com.sb.sdk.dbmanager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.sb.sdk.profilemanager.SipProfileType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Wraps the ORMLite DAO for the profile table. create, update and delete send a local broadcast so
 * listeners can reload profiles, while refresh and the reads do not. SQLException is only printed,
 * and callers get 0, null or false.
 */
public class ProfileDAOManager {
    private DatabaseHelper databaseHelper;
    private Dao<ProfileDataModel, Integer> profileDataModelDao;

    private Context mContext;

    /**
     * One Intent is reused for every broadcast. Receivers must register for this action string,
     * and the intent carries no extras.
     */
    Intent intent = new Intent("broadcast_profile_changed");

    public ProfileDAOManager(Context context) {
        try {
            mContext = context;
            databaseHelper = new DatabaseManager().getHelper(context);
            profileDataModelDao = databaseHelper.getProfileDao();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // --------------------------------------------------------------------------
    // ---------------------------------- create
    // --------------------------------
    // --------------------------------------------------------------------------

    /**
     * ProfileDAOManager Object to create create in the DB table.
     *
     * @param profileDataModel - in
     * @return (int) - Returns number of records inserted
     */
    public int create(ProfileDataModel profileDataModel) {
        try {
            int rowsInserted = profileDataModelDao.create(profileDataModel);
            // The broadcast is sent only when the DAO call returns without throwing. It is sent
            // even if the returned count is 0.
            notifyChange();
            return rowsInserted;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // --------------------------------------------------------------------------
    // ---------------------------------- update
    // --------------------------------
    // --------------------------------------------------------------------------

    /**
     * ProfileDAOManager Object to update ProfileDataModel in the DB table.
     *
     * @param profileDataModel - in
     * @return (int) - Returns number of records updated
     */
    public int update(ProfileDataModel profileDataModel) {
        try {
            int rowsUpdated = profileDataModelDao.update(profileDataModel);
            // An update that matches no row returns 0 but still broadcasts a change.
            notifyChange();
            return rowsUpdated;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * ProfileDAOManager Object to refresh ProfileDataModel from the DB table.
     *
     * @param profileDataModel - in
     * @return (int) - Returns number of records refreshed
     */
    public int refresh(ProfileDataModel profileDataModel) {
        try {
            // This overwrites the fields of the given object with the stored row. No broadcast is
            // sent, because the table is unchanged.
            return profileDataModelDao.refresh(profileDataModel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // --------------------------------------------------------------------------
    // ---------------------------------- delete
    // --------------------------------
    // --------------------------------------------------------------------------

    /**
     * ProfileDAOManager Object to delete ProfileDataModel from the DB table.
     *
     * @param profileDataModel - in
     * @return (int) - Returns number of records deleted
     */
    public int delete(ProfileDataModel profileDataModel) {
        try {
            int rowsDeleted = profileDataModelDao.delete(profileDataModel);
            notifyChange();
            return rowsDeleted;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // --------------------------------------------------------------------------
    // ----------------------------------- get
    // ----------------------------------
    // --------------------------------------------------------------------------

    /**
     * @param profileId - in
     * @return profileDataModel - Returns ProfileDataModel Object if one exist
     * else NULL object is returned
     */
    public ProfileDataModel getProfile(int profileId) {
        try {
            // Gives null both for an unknown id and for a failed query.
            return profileDataModelDao.queryForId(profileId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * ProfileDAOManager Object to return a list of ProfileDataModel
     *
     * @return (List<ProfileDataModel> List of profiles
     */
    public List<ProfileDataModel> getProfiles() {
        try {
            // An empty table gives an empty list. Null means the query failed.
            return profileDataModelDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * ProfileDAOManager Object to return a list of ProfileDataModel
     *
     * @return (List<ProfileDataModel> List of profiles
     */
    public List<ProfileDataModel> getProfiles(boolean profileState) {
        try {
            QueryBuilder<ProfileDataModel, Integer> queryBuilder = profileDataModelDao
                    .queryBuilder();
            // Column names are literal strings here and must match the column names declared in
            // ProfileDataModel.
            queryBuilder.where().eq("profile_state",
                    profileState);
            queryBuilder.orderBy("id", true);
            PreparedQuery<ProfileDataModel> preparedQuery = queryBuilder
                    .prepare();
            List<ProfileDataModel> profiles = profileDataModelDao
                    .query(preparedQuery);
            return profiles;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * ProfileDAOManager Object to return a list of ProfileDataModel
     *
     * @param profileState - profileState will be used in query
     * @return (List<ProfileDataModel> List of profiles
     */
    public List<ProfileDataModel> getProfileList(boolean profileState) {
        try {
            QueryBuilder<ProfileDataModel, Integer> queryBuilder = profileDataModelDao
                    .queryBuilder();
            queryBuilder.where().eq("profile_state",
                    profileState);
            // Sorts descending on secured with no second key, so the order of profiles with equal
            // values is left to the database.
            queryBuilder.orderBy("secured", false);
            PreparedQuery<ProfileDataModel> preparedQuery = queryBuilder
                    .prepare();
            List<ProfileDataModel> profiles = profileDataModelDao
                    .query(preparedQuery);
            return profiles;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * ProfileDAOManager Object to return a list of ProfileDataModel with given a
     * type
     *
     * @param type - SipProfileType type
     * @return (List<ProfileDataModel> - List of Profiles
     */
    public List<ProfileDataModel> getProfilesByType(SipProfileType type) {
        try {
            QueryBuilder<ProfileDataModel, Integer> queryBuilder = profileDataModelDao
                    .queryBuilder();
            // The enum is compared in whatever form ProfileDataModel declares for this column.
            queryBuilder.where().eq("sip_profile_type",
                    type);
            queryBuilder.orderBy("id", true);
            PreparedQuery<ProfileDataModel> preparedQuery = queryBuilder
                    .prepare();
            List<ProfileDataModel> profiles = profileDataModelDao
                    .query(preparedQuery);
            return profiles;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * ProfileDAOManager Object to fetch list of profiles from local db table based
     * on profile type
     *
     * @return - List of online profiles
     */
    public List<ProfileDataModel> getOnlineProfiles() {
        try {
            QueryBuilder<ProfileDataModel, Integer> queryBuilder = profileDataModelDao
                    .queryBuilder();
            // Only the two online types match. Results are ordered by id, so the oldest inserted
            // profile comes first.
            queryBuilder
                    .where()
                    .eq("sip_profile_type",
                            SipProfileType.ONLINE_DEFAULT).or()
                    .eq("sip_profile_type",
                            SipProfileType.ONLINE_CABIN);
            queryBuilder.orderBy("id", true);
            PreparedQuery<ProfileDataModel> preparedQuery = queryBuilder
                    .prepare();
            return profileDataModelDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * ProfileDAOManager Object to fetch list of profiles from local db table
     * based on profile type
     *
     * @return - List of offline profiles
     */
    public List<ProfileDataModel> getOfflineProfiles() {
        try {
            QueryBuilder<ProfileDataModel, Integer> queryBuilder = profileDataModelDao
                    .queryBuilder();
            queryBuilder.where().eq(
                    "sip_profile_type",
                    SipProfileType.OFFLINE);
            queryBuilder.orderBy("id", true);
            PreparedQuery<ProfileDataModel> preparedQuery = queryBuilder
                    .prepare();
            return profileDataModelDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * ProfileDAOManager Object to fetch list of profiles from local db table
     * based on profile type
     *
     * @return - List of auto-discovered profiles
     */
    public List<ProfileDataModel> getAutoDiscoveredProfiles() {
        try {
            QueryBuilder<ProfileDataModel, Integer> queryBuilder = profileDataModelDao
                    .queryBuilder();
            queryBuilder.where().eq(
                    "sip_profile_type",
                    SipProfileType.AUTO_DISCOVER);
            queryBuilder.orderBy("id", true);
            PreparedQuery<ProfileDataModel> preparedQuery = queryBuilder
                    .prepare();
            return profileDataModelDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * checks if no profile exists or any enabled profile is unregistered
     *
     * @return - boolean
     */
    public boolean isShowBadge() {
        // An empty table counts as a badge case and returns true. A query failure returns false,
        // not true.
        try {
            List<ProfileDataModel> profiles = profileDataModelDao.queryForAll();
            if (profiles == null || profiles.size() <= 0)
                return true;

            QueryBuilder<ProfileDataModel, Integer> queryBuilder = profileDataModelDao
                    .queryBuilder();
            // Matches profiles that are enabled but not registered. A single such profile is
            // enough to show the badge.
            queryBuilder.where()
                    .eq("is_registered", false)
                    .and()
                    .eq("profile_state", true);
            PreparedQuery<ProfileDataModel> preparedQuery = queryBuilder
                    .prepare();

            // The first result is only used for the empty check and is replaced on the next line.
            profiles.clear();
            profiles = profileDataModelDao.query(preparedQuery);
            return (profiles != null && profiles.size() > 0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * ProfileDAOManager Object to fetch list of dial plans of the given profile
     * sorted by priority
     *
     * @param profileDataModel - in
     * @return - List of DialPlanDataModel
     */
    public ArrayList<DialPlanDataModel> getDialPlans(
            ProfileDataModel profileDataModel) {

        // The profile is re-read by id so the dial plans come from the stored row. The argument
        // only supplies the id, and the id must exist or model is null.
        ProfileDataModel model = getProfile(profileDataModel.getId());
        ArrayList<DialPlanDataModel> dialPlanList = null;
        if (model == null)
            return new ArrayList<DialPlanDataModel>();
        // The iterator holds an open database cursor. The finally block closes it whether
        // iteration succeeds or fails.
        CloseableIterator<DialPlanDataModel> iterator = model.getDialPlans()
                .closeableIterator();
        try {
            dialPlanList = new ArrayList<DialPlanDataModel>();
            while (iterator.hasNext()) {
                DialPlanDataModel dialPlan = iterator.next();
                dialPlanList.add(dialPlan);
            }
        } catch (Exception e) {
            // When iteration fails, the partially filled list is discarded.
            dialPlanList = new ArrayList<DialPlanDataModel>();
            e.printStackTrace();
        } finally {
            try {
                iterator.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Sorting Dial Plans
        Collections.sort(dialPlanList, new Comparator<DialPlanDataModel>() {
            @Override
            public int compare(DialPlanDataModel dp1, DialPlanDataModel dp2) {
                // Sorts ascending by priority, matching
                // DialPlanDAOManager.getDialPlansByProfileId. Collections.sort is stable, so
                // priorities 2, 0, 2 become 0, 2, 2 with the two 2s in their original order.
                Integer dp1Priority = Integer.valueOf(dp1.getPriority());
                Integer dp2Priority = Integer.valueOf(dp2.getPriority());
                return dp1Priority.compareTo(dp2Priority);
            }
        });

        return dialPlanList;
    }

    /**
     * ProfileDAOManager Object to close the connection with DB
     *
     * @return none
     */
    public void close() {
        databaseHelper.close();
        profileDataModelDao.clearObjectCache();
    }

    /**
     * Send a intent to broadcaster for profile table change
     */
    private void notifyChange() {
        // The broadcast is delivered only to receivers registered in this process, through the
        // Context given to the constructor.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Method to check whether no profile exists or the device is registered to
     * any one enabled account
     *
     * @return - true/false
     */
    public boolean isOnline() {

        // Returns true when no profile exists or when at least one enabled profile is registered.
        // Returns false otherwise and on any SQLException.
        try {
            List<ProfileDataModel> profiles = profileDataModelDao.queryForAll();

            if (profiles == null || profiles.size() <= 0)
                return true;

            QueryBuilder<ProfileDataModel, Integer> queryBuilder = profileDataModelDao
                    .queryBuilder();
            queryBuilder
                    .where()
                    .eq("is_registered", true)
                    .and()
                    .eq("profile_state", true);
            PreparedQuery<ProfileDataModel> preparedQuery = queryBuilder
                    .prepare();

            // The first result only serves the empty-table check and is replaced by the filtered
            // query.
            profiles.clear();
            profiles = profileDataModelDao.query(preparedQuery);
            return (profiles != null && profiles.size() > 0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
}
