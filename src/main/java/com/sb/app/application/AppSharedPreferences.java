/*
 * Keeps the app's persisted settings and session state in one private SharedPreferences file, and
 * exposes it through static getters and setters. Building an instance opens the file and stores it
 * and a single Editor in static fields that every accessor shares. An instance must therefore be
 * created before any static method runs; otherwise those fields are null and each call throws
 * NullPointerException. Each setter puts one key and calls apply(), which updates the in-memory
 * map at once and writes to disk in the background. Most getters read one key with a fixed
 * fallback for the never-written case, and the key strings live in the nested
 * SharedPreferencesTags classes.
 */
package com.sb.app.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sb.sdk.profilemanager.ServerType;
import com.sb.sdk.profilemanager.UserAccountModel;

import java.lang.reflect.Type;
import java.util.List;

/**
 * This Class represents shared preferences for the App
 * Account.
 *
 */

public class AppSharedPreferences {

    private static final String TAG = "AppSharedPreferences";

    /**
     * Assigned only by the constructor, so it stays null until the first instance is built. A
     * later construction replaces it with the handle for the same file name, and Android hands
     * back the same cached object for that name within one process.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * One Editor reused by every setter instead of calling edit() in each one. Each setter applies
     * right after its single put, so no setter leaves a pending change for another setter to flush
     * by accident.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Must run before any static method is used. The Context is used only to open the file here
     * and is not kept in any field.
     */
    public AppSharedPreferences(Context context) throws Exception {

        // The file name comes from SHARED_PREFS, so every accessor in this class reads and writes
        // the same file; MODE_PRIVATE and MODE_MULTI_PROCESS are OR-ed into one flags value.
        sharedPreferences = context.getSharedPreferences(SharedPreferencesTags.SHARED_PREFS,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        editor = sharedPreferences.edit();
        editor.apply();
    }

    public static String getSessionId() {
        // Returns null, not an empty string, when no session id was ever stored, so callers must
        // null-check before using it.
        return sharedPreferences.getString(SharedPreferencesTags.SESSION_ID, null);
    }

    public static void setSessionId(String value) {
        editor.putString(SharedPreferencesTags.SESSION_ID, value);
        editor.apply();
    }

    public static boolean getSessionIsActive() {
        // Kept under its own key, apart from the session id, so a stored id with this flag false
        // is a possible state; false when never written.
        return sharedPreferences.getBoolean(SharedPreferencesTags.IS_SESSION_ACTIVE, false);
    }

    public static void setSessionIsActive(boolean value) {
        editor.putBoolean(SharedPreferencesTags.IS_SESSION_ACTIVE, value);
        editor.apply();
    }

    public static boolean getOfflineAccountSessionIsActive() {
        // This getter and setOfflineAccountSessionIsActive both use the
        // IS_OFFLINE_ACCOUNT_AVAILABLE key, so they share one flag; false when never written.
        return sharedPreferences.getBoolean(SharedPreferencesTags.IS_OFFLINE_ACCOUNT_AVAILABLE, false);
    }

    public static void setOfflineAccountSessionIsActive(boolean value) {
        editor.putBoolean(SharedPreferencesTags.IS_OFFLINE_ACCOUNT_AVAILABLE, value);
        editor.apply();
    }

    public static boolean getIsUsernameSet() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.IS_USERNAME_SET, false);
    }

    public static void setIsUsernameSet(boolean value) {
        editor.putBoolean(SharedPreferencesTags.IS_USERNAME_SET, value);
        editor.apply();
    }

    public static String getUserName() {
        // Falls back to an empty string, unlike getUserPassword which falls back to null. The
        // USER_NAME constant holds the key phone_number, so the name is stored under that key.
        return sharedPreferences.getString(SharedPreferencesTags.USER_NAME, "");
    }

    public static void setUserName(String value) {
        editor.putString(SharedPreferencesTags.USER_NAME, value);
        editor.apply();
    }

    public static String getUserPassword() {
        // Returns null when no password was stored.
        return sharedPreferences.getString(SharedPreferencesTags.USER_PASSWORD, null);
    }

    public static void setUserPassword(String value) {
        editor.putString(SharedPreferencesTags.USER_PASSWORD, value);
        editor.apply();
    }

    public static boolean getUserLearnedNavigationDrawer() {
        // False until setUserLearnedNavigationDrawer(true) has been applied.
        return sharedPreferences.getBoolean(SharedPreferencesTags.PREF_USER_LEARNED_DRAWER, false);
    }

    public static void setUserLearnedNavigationDrawer(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PREF_USER_LEARNED_DRAWER, value);
        editor.apply();
    }

    public static String getLastDialedNumber() {
        // The plain and aviation last-dialed numbers use separate keys, so writing one never
        // changes the other; both return null when unset.
        return sharedPreferences.getString(SharedPreferencesTags.LAST_DIALED_NUMBER, null);
    }

    public static void setLastDialedNumber(String value) {
        editor.putString(SharedPreferencesTags.LAST_DIALED_NUMBER, value);
        editor.apply();
    }

    public static String getLastDialedNumberAviation() {
        return sharedPreferences.getString(SharedPreferencesTags.LAST_DIALED_NUMBER_AVIATION, null);
    }

    public static void setLastDialedNumberAviation(String value) {
        editor.putString(SharedPreferencesTags.LAST_DIALED_NUMBER_AVIATION, value);
        editor.apply();
    }

    public static void setIsBackPressed(boolean value) {
        editor.putBoolean(SharedPreferencesTags.TRACK_BACK_PRESSED, value);
        editor.apply();
    }

    public static boolean isBackPressed() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.TRACK_BACK_PRESSED, false);
    }

    public static int getRecentListPressedContactReference() {
        // Returns 0 both when nothing was stored and when 0 was stored. The boolean under
        // RECENT_LIST_SELECTED_CONTACT_REFERENCE_SET is kept under its own key and is not touched
        // here.
        return sharedPreferences.getInt(SharedPreferencesTags.RECENT_LIST_SELECTED_CONTACT_REFERENCE, 0);
    }

    public static void setRecentListPressedContactReference(int value) {
        // Writes only the reference; the matching REFERENCE_SET flag changes only through
        // setRecentListPressedContactReferenceSet, so a caller relying on that flag has to set
        // both.
        editor.putInt(SharedPreferencesTags.RECENT_LIST_SELECTED_CONTACT_REFERENCE, value);
        editor.apply();
    }

    public static String getRecentListPressedContactNumber() {
        return sharedPreferences.getString(SharedPreferencesTags.RECENT_LIST_SELECTED_CONTACT_NUMBER, null);
    }

    public static void setRecentListPressedContactNumber(String value) {
        editor.putString(SharedPreferencesTags.RECENT_LIST_SELECTED_CONTACT_NUMBER, value);
        editor.apply();
    }

    public static boolean getRecentListPressedContactReferenceSet() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.RECENT_LIST_SELECTED_CONTACT_REFERENCE_SET, false);
    }

    public static void setRecentListPressedContactReferenceSet(boolean value) {
        editor.putBoolean(SharedPreferencesTags.RECENT_LIST_SELECTED_CONTACT_REFERENCE_SET, value);
        editor.apply();
    }

    public static void setNavigationDrawerStatusChangeDuringFreshInstallationApp(boolean value) {
        // Uses NAVIGATION_DRAWER_START_IN_FRESH_INSTALLATION, whose stored key is separate from
        // the aviation variant below.
        editor.putBoolean(SharedPreferencesTags.NAVIGATION_DRAWER_START_IN_FRESH_INSTALLATION, value);
        editor.apply();
    }

    public static boolean getNavigationDrawerStatusChangeDuringFreshInstallationApp() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.NAVIGATION_DRAWER_START_IN_FRESH_INSTALLATION, false);
    }

    public static void setNavigationDrawerStatusChangeAviation(boolean value) {
        // Separate key from the non-aviation drawer flag, so the two states are stored and read
        // independently; false when unset.
        editor.putBoolean(SharedPreferencesTags.NAVIGATION_DRAWER_START_IN_FRESH_INSTALLATION_Aviation,
                value);
        editor.apply();
    }

    public static boolean getNavigationDrawerStatusChangeAviation() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.NAVIGATION_DRAWER_START_IN_FRESH_INSTALLATION_Aviation
                , false);
    }

    public static int getRecentNotificationBadgeCounter() {
        // Counters are plain ints with no increment helper: raising a stored 4 to 5 takes
        // getRecentNotificationBadgeCounter() + 1 passed to the setter, as two separate calls.
        // Returns 0 when unset.
        return sharedPreferences.getInt(SharedPreferencesTags.RECENT_NOTIFICATION_BADGE_COUNTER, 0);
    }

    public static void setRecentNotificationBadgeCounter(int value) {
        editor.putInt(SharedPreferencesTags.RECENT_NOTIFICATION_BADGE_COUNTER, value);
        editor.apply();
    }

    public static int getMsgNotificationBadgeCounter() {
        // Same read-then-write pattern as the recent counter, under its own key
        // RECENT_MSG_BADGE_COUNTER; 0 when unset.
        return sharedPreferences.getInt(SharedPreferencesTags.RECENT_MSG_BADGE_COUNTER, 0);
    }

    public static void setMsgNotificationBadgeCounter(int value) {
        editor.putInt(SharedPreferencesTags.RECENT_MSG_BADGE_COUNTER, value);
        editor.apply();
    }

    public static String getApApiURL() {
        // Falls back to an empty string, not null, when no URL was stored.
        return sharedPreferences.getString(SharedPreferencesTags.AP_API_URL, "");
    }

    public static void setApApiURL(String value) {
        editor.putString(SharedPreferencesTags.AP_API_URL, value);
        editor.apply();
    }

    public static boolean getUserChangedApiUrl() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.USER_CHANGED_AP_API_URL, false);
    }

    public static void setUserChangedApiUrl(boolean value) {
        editor.putBoolean(SharedPreferencesTags.USER_CHANGED_AP_API_URL, value);
        editor.apply();
    }

    public static String getPinCode(String defaultValue) {
        // The fallback comes from the caller and is returned unchanged when no PIN was stored;
        // passing null makes this return null in that case.
        return sharedPreferences.getString(SharedPreferencesTags.PIN_CODE, defaultValue);
    }

    public static void setPinCode(String value) {
        editor.putString(SharedPreferencesTags.PIN_CODE, value);
        editor.apply();
    }

    public static String getTailNo(String defaultValue) {
        // Same caller-supplied fallback rule as getPinCode, for the TAIL_NO key.
        return sharedPreferences.getString(SharedPreferencesTags.TAIL_NO, defaultValue);
    }

    public static void setTailNo(String value) {
        editor.putString(SharedPreferencesTags.TAIL_NO, value);
        editor.apply();
    }

    public static String getServerAddress() {
        // Returns null when no server address was stored.
        return sharedPreferences.getString(SharedPreferencesTags.SERVER_ADDRESS, null);
    }

    public static void setServerAddress(String value) {
        editor.putString(SharedPreferencesTags.SERVER_ADDRESS, value);
        editor.apply();
    }

    public static String getDisplayName() {
        return sharedPreferences.getString(SharedPreferencesTags.DISPLAY_NAME, "");
    }

    public static void setDisplayName(String value) {
        editor.putString(SharedPreferencesTags.DISPLAY_NAME, value);
        editor.apply();
    }

    public static int getUserAccountCount() {
        // Stored apart from the JSON list under USER_ACCOUNT; setUserAccount does not update this
        // count, so callers keep the two in step.
        return sharedPreferences.getInt(SharedPreferencesTags.USER_ACCOUNT_COUNT, 0);
    }

    public static void setUserAccountCount(int value) {
        editor.putInt(SharedPreferencesTags.USER_ACCOUNT_COUNT, value);
        editor.apply();
    }

    public static List<UserAccountModel> getUserAccount() {

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps List<UserAccountModel> available at runtime; with
        // a raw List type Gson would build map objects for the elements instead of
        // UserAccountModel instances.
        Type type = new TypeToken<List<UserAccountModel>>() { //For <UserAccountModel>
        }.getType();
        // When the key is missing, getString returns null and Gson's fromJson returns null for
        // null input, so callers get null rather than an empty list; a stored [] gives an empty
        // list.
        return gson.fromJson(sharedPreferences.getString(SharedPreferencesTags.USER_ACCOUNT, null), type);
    }

    public static void setUserAccount(List<UserAccountModel> value) {

        Gson gson = new Gson();
        // The whole list is rewritten each time, so changing one account means reading the list,
        // editing it and storing it again. Serialising a null list gives the text null, which
        // getUserAccount parses back to null.
        String json = gson.toJson(value);
        editor.putString(SharedPreferencesTags.USER_ACCOUNT, json);
        editor.apply();
    }

    public static String getRecentCallListType() {
        // The fallback is the TITLE_ALL_CALL display string itself rather than a key or number.
        return sharedPreferences.getString(SharedPreferencesTags.RECENT_CALL_LIST_TYPE,
                SharedPreferencesTags.TITLE_ALL_CALL);
    }

    public static void setRecentCallListType(String value) {
        editor.putString(SharedPreferencesTags.RECENT_CALL_LIST_TYPE, value);
        editor.apply();
    }

    public static long getLastSyncTime() {
        // Returns 0 when never written; the stored long is whatever the caller passes, and this
        // class does not fix its unit.
        return sharedPreferences.getLong(SharedPreferencesTags.LAST_SYNC_TIME, 0l);
    }

    public static void setLastSyncTime(long value) {
        editor.putLong(SharedPreferencesTags.LAST_SYNC_TIME, value);
        editor.apply();
    }

    public static int getLastSelectedTabPosition() {
        return sharedPreferences.getInt(SharedPreferencesTags.LAST_SELECTED_TAB_POSITION, 0);
    }

    public static void setLastSelectedTabPosition(int value) {
        editor.putInt(SharedPreferencesTags.LAST_SELECTED_TAB_POSITION, value);
        editor.apply();
    }

    public static boolean isApplicationUpdated() {
        // Defaults to true, so with nothing stored the app reads as updated until
        // setApplicationUpdated(false) has been applied.
        return sharedPreferences.getBoolean(SharedPreferencesTags.APPLICATION_UPDATED, true);
    }

    public static void setApplicationUpdated(boolean value) {
        editor.putBoolean(SharedPreferencesTags.APPLICATION_UPDATED, value);
        editor.apply();
    }

    public static boolean isRunInBackground() {
        // False when unset.
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.RUN_IN_BACKGROUND, false);
    }

    public static void setRunInBackground(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.RUN_IN_BACKGROUND, value);
        editor.apply();
    }

    public static boolean isVerifyServerCert() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.VERIFY_SERVER_CERT, false);
    }

    public static void setVerifyServerCert(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.VERIFY_SERVER_CERT, value);
        editor.apply();
    }

    public static boolean isCodecG722() {
        // Codec flags have their own fallbacks when unset: G711A, G711U and GSM read true, while
        // G722, G729 and OPUS read false.
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.CODEC_G722, false);
    }

    public static boolean isSecureCall() {
        // The secure-call, inband and RFC flags use the AddNewAccountTags keys; SECURE_CALL falls
        // back to false, INBAND and RFC to true.
        return sharedPreferences.getBoolean(SharedPreferencesTags.AddNewAccountTags.SECURE_CALL, false);
    }

    public static boolean isInband() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.AddNewAccountTags.INBAND, true);
    }

    public static boolean isRFC() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.AddNewAccountTags.RFC, true);
    }

    public static void setSecureCall(boolean value) {
        editor.putBoolean(SharedPreferencesTags.AddNewAccountTags.SECURE_CALL, value);
        editor.apply();
    }

    public static void setInband(boolean value) {
        editor.putBoolean(SharedPreferencesTags.AddNewAccountTags.INBAND, value);
        editor.apply();
    }

    public static void setRFC(boolean value) {
        editor.putBoolean(SharedPreferencesTags.AddNewAccountTags.RFC, value);
        editor.apply();
    }

    public static void setCodecG722(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.CODEC_G722, value);
        editor.apply();
    }

    public static boolean isCodecG711A() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.CODEC_G711A, true);
    }

    public static void setCodecG711A(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.CODEC_G711A, value);
        editor.apply();
    }

    public static boolean isCodecG711U() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.CODEC_G711U, true);
    }

    public static void setCodecG711U(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.CODEC_G711U, value);
        editor.apply();
    }

    public static boolean isCodecGSM() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.CODEC_GSM, true);
    }

    /**
     * Writes the CODEC_GSM key that isCodecGSM reads, although the method name is spelled GMS.
     */
    public static void setCodecGMS(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.CODEC_GSM, value);
        editor.apply();
    }

    public static boolean isCodecG729() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.CODEC_G729, false);
    }

    public static void setCodecG729(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.CODEC_G729, value);
        editor.apply();
    }

    public static boolean isCodecOPUS() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.CODEC_OPUS, false);
    }

    public static void setCodecOPUS(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.CODEC_OPUS, value);
        editor.apply();
    }

    public static boolean getAeroSphereDomainConfig() {
        // Falls back to true when unset, unlike the service flag below, which falls back to false.
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.AEROSPHERE_DOMAIN_CONFIG, true);
    }

    public static void setAeroSphereDomainConfig(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.AEROSPHERE_DOMAIN_CONFIG, value);
        editor.apply();
    }

    public static boolean isAeroSphereApServiceEnable() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.AERO_SPHERE_AP_SERVICE, false);
    }

    public static void setAeroSphereApServiceEnable(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.AERO_SPHERE_AP_SERVICE, value);
        editor.apply();
    }

    public static void setLastAccountSyncTime(long value) {
        editor.putLong(SharedPreferencesTags.LAST_ACCOUNT_SYNC_TIME, value);
        editor.apply();
    }

    public static long getLastAccountSyncTime() {
        // Uses LAST_ACCOUNT_SYNC_TIME, a separate key from LAST_SYNC_TIME, so the two timestamps
        // move independently; 0 when unset.
        return sharedPreferences.getLong(SharedPreferencesTags.LAST_ACCOUNT_SYNC_TIME, 0l);
    }

    public static ServerType getServerType() {
        // The stored form is the enum's getValue() string, not its name(); when nothing is stored,
        // PRODUCTION's value string is passed to ServerType.fromString, so the result depends on
        // that method.
        return ServerType.fromString(sharedPreferences.getString(SharedPreferencesTags.SERVER_TYPE, ServerType.PRODUCTION.getValue()));
    }

    public static void setServerType(ServerType value) {
        // The argument must not be null, because getValue() is called on it before anything is
        // written.
        editor.putString(SharedPreferencesTags.SERVER_TYPE, value.getValue());
        editor.apply();
    }

    public static String getServerTypeLabel() {
        // Stored apart from SERVER_TYPE; setServerType does not update it, so the label and the
        // type agree only if callers write both.
        return sharedPreferences.getString(SharedPreferencesTags.SERVER_TYPE_LABEL, null);
    }

    public static void setServerTypeLabel(String value) {
        editor.putString(SharedPreferencesTags.SERVER_TYPE_LABEL, value);
        editor.apply();
    }

    public static void setVibrationSelection(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.VIBRATION, value);
        editor.apply();
    }

    public static void setCallRejectedForInCallSecuringState(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.CALL_REJECTED_FOR_IN_CALL_SECURING_STATE, value);
        editor.apply();
    }

    public static boolean getCallRejectedForInCallSecuringState() {
        // False when unset.
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.CALL_REJECTED_FOR_IN_CALL_SECURING_STATE, false);
    }

    public static void setMissedCallNotificationSelectionSelection(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.MISSED_CALL_NOTIFICATION, value);
        editor.apply();
    }

    public static boolean getMissedCallNotificationSelectionSelection() {
        // Falls back to true, while isMissedCallNotificationSelected reads the same key with
        // fallback false, so the two return the same value only once something has been stored.
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.MISSED_CALL_NOTIFICATION, true);
    }

    public static void setMessageNotificationSelection(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.MESSAGE_NOTIFICATION, value);
        editor.apply();
    }

    public static boolean getMessageNotificationSelectionSelection() {
        // Falls back to true, while isMessageNotificationSelected reads the same key with fallback
        // false.
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.MESSAGE_NOTIFICATION, true);
    }

    public static void setShowSASDialogOnResumeForProximity(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.SAS_DIALOG_FOR_PROXIMITY, value);
        editor.apply();
    }

    public static boolean getShowSASDialogOnResumeForProximity() {
        // The proximity, on-resume and user-pressed SAS dialog flags each use their own key and
        // read false when unset.
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.SAS_DIALOG_FOR_PROXIMITY, false);
    }

    public static void setShowSASDialogOnResume(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.SAS_DIALOG_FOR_ON_RESUME, value);
        editor.apply();
    }

    public static boolean getShowSASDialogOnResume() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.SAS_DIALOG_FOR_ON_RESUME, false);
    }


    public static void setUserPressedOnSASDialog(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.USER_PRESSED_SAS_DIALOG_, value);
        editor.apply();
    }

    public static boolean getUserPressedOnSASDialog() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.USER_PRESSED_SAS_DIALOG_, false);
    }


    public static void setCallIdOfSASDialogOnResume(int value) {
        editor.putInt(SharedPreferencesTags.PreferancesTags.CALL_ID_SAS_DIALOG_FOR_ON_RESUME, value);
        editor.apply();
    }

    public static int getCallIdShowSASDialogOnResume() {
        // Returns -1 when no call id has been stored.
        return sharedPreferences.getInt(SharedPreferencesTags.PreferancesTags.CALL_ID_SAS_DIALOG_FOR_ON_RESUME,
                -1);
    }

    public static void setCallScreenContactImageSelection(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.CALL_SCREEN_CONTACT_IMAGE, value);
        editor.apply();
    }

    public static boolean getCallScreenContactImageSelection() {
        // Falls back to true, while isCallScreenContactImageSelected reads the same key with
        // fallback false.
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.CALL_SCREEN_CONTACT_IMAGE,
                true);
    }

    public static void setContactSyncSelection(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.CONTACT_SYNC, value);
        editor.apply();
    }

    public static boolean getContactSyncSelection() {
        // False when unset.
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.CONTACT_SYNC,
                false);
    }

    public static void setMergedContactPercentage(int value) {
        editor.putInt(SharedPreferencesTags.PreferancesTags.CONTACT_MARGED_PERCENTAGE, value);
        editor.apply();
    }

    public static int getMergedContactPercentage() {
        // Returns 0 when unset; nothing in this class limits the stored int to a 0 to 100 range.
        return sharedPreferences.getInt(SharedPreferencesTags.PreferancesTags.CONTACT_MARGED_PERCENTAGE,
                0);
    }

    public static void setFavoriteContactAndBuddySelectionValue(int value) {
        editor.putInt(SharedPreferencesTags.PreferancesTags.FAVORITE_CONTACT_AND_BUDDY_SELECTION, value);
        editor.apply();
    }

    public static int getFavoriteContactAndBuddySelectionValue() {
        // getInt throws ClassCastException when this key holds a value of another type, and that
        // case returns 0. So a missing key gives 1, a stored 3 gives 3, and a boolean or string
        // stored under this name gives 0.
        try {
            return sharedPreferences.getInt(SharedPreferencesTags.PreferancesTags.FAVORITE_CONTACT_AND_BUDDY_SELECTION,
                    1);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void setDualCallSelection(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.DUAL_CALL, value);
        editor.apply();
    }

    public static void setTransferCallSelection(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.TRANSFER_CALL, value);
        editor.apply();
    }


    public static boolean isVibrationSelected() {
        // Pairs with setVibrationSelection and falls back to false when the key was never written.
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.VIBRATION
                , false);
    }

    public static boolean isMissedCallNotificationSelected() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.MISSED_CALL_NOTIFICATION
                , false);
    }

    public static boolean isMessageNotificationSelected() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.MESSAGE_NOTIFICATION
                , false);
    }

    public static boolean isCallScreenContactImageSelected() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.CALL_SCREEN_CONTACT_IMAGE
                , false);
    }


    public static boolean isDualCallSelected() {
        // The dual-call and transfer flags both fall back to true when unset.
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.DUAL_CALL
                , true);
    }

    public static boolean isTransferCallSelected() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.TRANSFER_CALL
                , true);
    }

    //Path
    public static void setAbsolutePath(String value) {
        editor.putString(SharedPreferencesTags.PreferancesTags.ABSOLUTE_PATH, value);
        editor.apply();
    }

    public static String getAbsolutePath() {
        // The fallback is the literal text default_path rather than null, so an unset path is
        // detected by comparing with that string, not by a null check.
        return sharedPreferences.getString(SharedPreferencesTags.PreferancesTags.ABSOLUTE_PATH,
                "default_path");
    }

    public static boolean isRingtoneSelected() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.RINGTONE_SELECTION
                , false);
    }

    public static boolean isMessagetoneSelected() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.PreferancesTags.MESSAGETONE_SELECTION
                , false);
    }

    public static void setRingtoneSelection(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.RINGTONE_SELECTION, value);
        editor.apply();
    }

    public static void setRingtoneUri(String value) {
        editor.putString(SharedPreferencesTags.PreferancesTags.RINGTONE_URI, value);
        editor.apply();
    }

    public static void setRingtonePosition(int value) {
        editor.putInt(SharedPreferencesTags.PreferancesTags.RINGTONE_POSITION, value);
        editor.apply();
    }

    public static int getRingtonePosition() {
        // Returns -1 when no position has been stored.
        return sharedPreferences.getInt(SharedPreferencesTags.PreferancesTags.RINGTONE_POSITION,
                -1);
    }


    public static void setRingtoneName(String value) {
        editor.putString(SharedPreferencesTags.PreferancesTags.RINGTONE_NAME, value);
        editor.apply();
    }

    public static String getRingtoneName() {
        // Falls back to the text default_name, not null.
        return sharedPreferences.getString(SharedPreferencesTags.PreferancesTags.RINGTONE_NAME,
                "default_name");
    }


    public static String getRingtoneUri() {
        // Unlike the name and position, this returns null when no URI has been stored.
        return sharedPreferences.getString(SharedPreferencesTags.PreferancesTags.RINGTONE_URI, null);

    }

    public static void setMessagetoneSelection(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PreferancesTags.MESSAGETONE_SELECTION, value);
        editor.apply();
    }

    public static void setMessagetoneUri(String value) {
        editor.putString(SharedPreferencesTags.PreferancesTags.MESSAGETONE_URI, value);
        editor.apply();
    }


    public static void setFreshInstallationValue(boolean value) {
        editor.putBoolean(SharedPreferencesTags.FRESH_INSTALLATION, value);
        editor.apply();

    }

    public static boolean getFreshInstallationValue() {
        // Returns false until setFreshInstallationValue(true) has been applied.
        return sharedPreferences.getBoolean(SharedPreferencesTags.FRESH_INSTALLATION, false);
    }

    public static boolean getUserLearnedEULAPrivacy() {
        // False until setUserLearnedEULAPrivacy(true) has been applied.
        return sharedPreferences.getBoolean(SharedPreferencesTags.PREF_USER_LEARNED_EULA_PRIVACY, false);
    }

    public static void setUserLearnedEULAPrivacy(boolean value) {
        editor.putBoolean(SharedPreferencesTags.PREF_USER_LEARNED_EULA_PRIVACY, value);
        editor.apply();
    }

    public static void setPhoneNumberForNativeDialer(String value) {
        editor.putString(SharedPreferencesTags.PreferancesTags.NATIVE_DIALER_PHONE_NUMBER, value);
        editor.apply();
    }

    public static String getPhoneNumberForNativeDialer() {
        // When unset, returns NATIVE_DIALER_DEFAULT_PHONE_NUMBER, an empty string, rather than
        // null.
        return sharedPreferences.getString(SharedPreferencesTags.PreferancesTags.NATIVE_DIALER_PHONE_NUMBER,
                SharedPreferencesTags.PreferancesTags.NATIVE_DIALER_DEFAULT_PHONE_NUMBER);
    }


    public static void setAppFlavourForNativeDialer(String value) {
        editor.putString(SharedPreferencesTags.PreferancesTags.NATIVE_DIALER_APP_FLAVOUR, value);
        editor.apply();
    }

    public static String getAppFlavourForNativeDialer() {
        // When unset, returns the NATIVE_DIALER_DEFAULT_APP_FLAVOUR constant.
        return sharedPreferences.getString(SharedPreferencesTags.PreferancesTags.NATIVE_DIALER_APP_FLAVOUR,
                SharedPreferencesTags.PreferancesTags.NATIVE_DIALER_DEFAULT_APP_FLAVOUR);
    }

    public static void setUserAgent(String value) {
        editor.putString(SharedPreferencesTags.PreferancesTags.USER_AGENT, value);
        editor.apply();
    }

    public static String getUserAgent() {
        // Falls back to an empty string when no user agent was stored.
        return sharedPreferences.getString(SharedPreferencesTags.PreferancesTags.USER_AGENT,
                "");
    }

    public static String getFirebaseRegistrationToken() {
        // Falls back to an empty string, not null, when no token has been stored.
        return sharedPreferences.getString(SharedPreferencesTags.FIREBASE_REGISTRATION_TOKEN,
                "");
    }

    public static void setFirebaseRegistrationToken(String value) {
        editor.putString(SharedPreferencesTags.FIREBASE_REGISTRATION_TOKEN, value);
        editor.apply();
    }

    /**
     * The string values here are the keys written to disk. Changing one leaves values saved under
     * the old string unreachable on existing installs, and two constants with the same string
     * would share one stored value.
     */
    public final static class SharedPreferencesTags {

        /**
         * File name given to getSharedPreferences; changing it opens a different, empty file.
         */
        public static final String SHARED_PREFS = "com.sb.app";

        public static final String SESSION_ID = "session_id";
        public static final String IS_SESSION_ID_SET = "is_session_id_set";


        // Application remember the last tab selected by the user
        public static final String LAST_SELECTED_TAB_POSITION = "last_selected_tab_position";


        public static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

        //Phone Number
        public static final String LAST_DIALED_NUMBER = "last_dialed_number";
        public static final String LAST_DIALED_NUMBER_AVIATION = "last_dialed_number_aviation";



        public static final String TRACK_BACK_PRESSED = "is_back_pressed";

        public static final String RECENT_LIST_SELECTED_CONTACT_REFERENCE = "recent_list_selected_contact_reference";
        public static final String RECENT_LIST_SELECTED_CONTACT_NUMBER = "recent_list_selected_contact_number";
        public static final String RECENT_LIST_SELECTED_CONTACT_REFERENCE_SET = "recent_list_selected_contact_reference_set";

        public static final String NAVIGATION_DRAWER_START_IN_FRESH_INSTALLATION = "navigation_drawer_open";
        public static final String NAVIGATION_DRAWER_START_IN_FRESH_INSTALLATION_Aviation = "navigation_drawer_open_aviation";


        public static final String RECENT_NOTIFICATION_BADGE_COUNTER = "recent_notification_badge_counter";
        public static final String RECENT_MSG_BADGE_COUNTER = "msg_notification_badge_counter";

        public static final String AP_API_URL = "ap_api_url";
        public static final String USER_CHANGED_AP_API_URL = "user_changed_ap_api_url";

        public static final String PIN_CODE = "pin_code";
        public static final String TAIL_NO = "tail_no";
        public static final String SERVER_ADDRESS = "server_address";
        public static final String DISPLAY_NAME = "display_name";
        public static final String FIREBASE_REGISTRATION_TOKEN = "firebase_registration_token";

        public static final String USER_ACCOUNT_COUNT = "user_account_count";


        public static final String USER_ACCOUNT = "user_account";
        public static final String SERVER_TYPE = "server_type";
        public static final String SERVER_TYPE_LABEL = "server_type_label";




        public static final String IS_OFFLINE_ACCOUNT_AVAILABLE = "is_offline_account_available";

        public static final String IS_SESSION_ACTIVE = "is_session_active";
        public static final String IS_USERNAME_SET = "is_username_set";
        public static final String IS_AP_API_URL_SET = "is_ap_api_url_set";

        /**
         * The constant name and its key text differ; setUserName and getUserName store under the
         * key text.
         */
        public static final String USER_NAME = "phone_number";

        public static final String SIP_REGISTRATION_EXT = "sip_registration_ext";
        public static final String SIP_REGISTRATION_PASS = "sip_registration_pass";


        public static final String USER_PASSWORD = "user_password";

        // Call List
        public static final String RECENT_CALL_LIST_TYPE = "recent_call_list_type";
        /**
         * Display texts used as stored values, not as keys; getRecentCallListType falls back to
         * TITLE_ALL_CALL.
         */
        public static final String TITLE_MISSED_CALL = "Missed Calls";
        public static final String TITLE_ALL_CALL = "All Calls";

        public static final String LAST_SYNC_TIME = "last_sync_time";

        public static final String LAST_ACCOUNT_SYNC_TIME = "last_account_resync_time";

        // Application Updated
        public static final String APPLICATION_UPDATED = "application_updated";
        public static final String LOGGED_IN_USER = "logged_in_user";
        public static final String PREF_USER_LEARNED_EULA_PRIVACY = "eula_privacy_learned";


        /**
         * Keys read by isSecureCall, isInband and isRFC and written by their setters.
         */
        public static final class AddNewAccountTags {
            public static final String SECURE_CALL = "secure_call";
            public static final String INBAND = "inband";
            public static final String RFC = "rfc";
        }

        public static final String FRESH_INSTALLATION = "fresh_install";

        /**
         * Mostly keys for settings, ringtone and dialog state; the two constants with DEFAULT in
         * their names are fallback values, not keys.
         */
        public static final class PreferancesTags {

            public static final String NATIVE_DIALER_APP_FLAVOUR = "native_dialer_app_flavour";
            public static final String NATIVE_DIALER_PHONE_NUMBER = "native_dialer_phone_number";

            /**
             * Not a key: the value getAppFlavourForNativeDialer returns when no flavour is stored.
             */
            public static final String NATIVE_DIALER_DEFAULT_APP_FLAVOUR = "Skylar";
            public static final String NATIVE_DIALER_DEFAULT_PHONE_NUMBER = "";

            public static final String VERIFY_SERVER_CERT = "verify_server_cert";
            public static final String RUN_IN_BACKGROUND = "run_in_background";
            public static final String CODEC_G722 = "codec_g722";
            public static final String CODEC_G711A = "codec_711a";
            public static final String CODEC_G711U = "codec_711u";
            public static final String CODEC_GSM = "codec_gsm";
            public static final String CODEC_G729 = "codec_729";
            public static final String CODEC_OPUS = "codec_opus";

            public static final String AEROSPHERE_DOMAIN_CONFIG = "aerosphere_domain_config";
            public static final String AERO_SPHERE_AP_SERVICE = "aero_sphere_ap_service";

            //Ringtone
            public static final String RINGTONE_SELECTION = "ringtone_selection";
            public static final String MESSAGETONE_SELECTION = "messagetone_selection";
            public static final String RINGTONE_POSITION = "ringtone_position";
            public static final String RINGTONE_URI = "ringtone_uri";
            public static final String RINGTONE_NAME = "ringtone_name";
            public static final String MESSAGETONE_URI = "messagetone_uri";
            public static final String ABSOLUTE_PATH = "absolute_path";
            public static final String VIBRATION = "vibration";
            public static final String MISSED_CALL_NOTIFICATION = "missed_call_notification";
            public static final String MESSAGE_NOTIFICATION = "message_notification";
            public static final String CALL_SCREEN_CONTACT_IMAGE = "call_screen_contact_image";
            public static final String CALL_REJECTED_FOR_IN_CALL_SECURING_STATE = "call_rejected_for_in_call_securing_state";
            public static final String CALL_ID_SAS_DIALOG_FOR_ON_RESUME = "call_id_sas_dialog_for_on_resume";
            public static final String SAS_DIALOG_FOR_PROXIMITY = "sas_dialog_for_proximity";
            public static final String SAS_DIALOG_FOR_ON_RESUME = "sas_dialog_for_on_resume";
            public static final String USER_PRESSED_SAS_DIALOG_ = "user_pressed_sas_dialog";
            public static final String CONTACT_SYNC = "contact_sync";
            public static final String CONTACT_MARGED_PERCENTAGE = "contact_marge_percentage";
            public static final String FAVORITE_CONTACT_AND_BUDDY_SELECTION = "favorite_contact_and_buddy_selection";
            public static final String DUAL_CALL = "dual_call";
            public static final String TRANSFER_CALL = "transfer_call";
            public static final String USER_AGENT = "user_agent";


        }
    }
}
