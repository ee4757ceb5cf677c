/*
 * Persists SDK settings and flags in one named SharedPreferences file, keyed by the constants in
 * the nested SharedPreferencesTags class. Constructing an instance opens the file and stores both
 * the file and its editor in static fields. Every instance and every static accessor therefore
 * reads and writes the same store, and an instance must be built before any accessor runs. Each
 * setter puts one value through the shared editor and applies it at once, and each getter reads
 * that key back with a fixed default. Call statistics are kept as Gson JSON strings under a single
 * key each.
 */
package com.sb.sdk.utilitymanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sb.sdk.sipmanager.CallStatistics;

import java.lang.reflect.Type;

public class SdkSharedPreferences {

    private static final String TAG = SdkSharedPreferences.class.getSimpleName();
    /**
     * Static, so it outlives any instance and is replaced whenever a new instance is built; the
     * static getters throw NullPointerException while it is still null.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * One editor is shared by every setter; because each setter calls apply right after its put,
     * no change is left pending between calls.
     */
    private static SharedPreferences.Editor editor;


    /**
     * Reassigns both static fields on every call, so earlier instances also switch to the store
     * opened from this context. The file name is the fixed SHARED_PREFS value, so the same file is
     * opened each time.
     */
    public SdkSharedPreferences(final Context context) {
        sharedPreferences = context.getSharedPreferences(SharedPreferencesTags.
                SHARED_PREFS, Context.MODE_MULTI_PROCESS);
        editor = sharedPreferences.edit();
        editor.apply();
    }

    public long getContactChangeLastTimeStamp() {

        // The only getter that guards against no instance having been built: it returns 0 instead
        // of throwing, the same value as when the key was never written.
        if(sharedPreferences != null) {
            return sharedPreferences.getLong(SharedPreferencesTags.
                    TIME_STAMP, 0);
        }

        return 0;
    }

    public void setContactChangeLastTimeStamp(final long timestamp) {
        // apply updates the in-memory values at once, so a following getter sees the new
        // timestamp, while the disk write happens in the background.
        editor.putLong(SharedPreferencesTags.TIME_STAMP, timestamp);
        editor.apply();
    }

    public boolean getMissedCallNotificationState() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.
                MISSED_CALL_NOTIFICATION_STATE, false);
    }

    public void setMissedCallNotificationState(final boolean isNewMissedCallAdded) {
        editor.putBoolean(SharedPreferencesTags.
                MISSED_CALL_NOTIFICATION_STATE, isNewMissedCallAdded);
        editor.apply();
    }

    /**
     * Static, unlike the neighbouring missed-call state accessors. When nothing was saved it
     * returns the non-empty DEFAULT_MISSED_CALL_NOTIFICATION_HISTORY text, so an unset history
     * shows as that marker, not as null or empty.
     */
    public static String getMissedCallNotificationIdMap() {
        return sharedPreferences.getString(SharedPreferencesTags.
                MISSED_CALL_NOTIFICATION_HISTORY, SharedPreferencesTags.DEFAULT_MISSED_CALL_NOTIFICATION_HISTORY);
    }

    /**
     * Replaces the whole stored history string in one put; the text is saved exactly as given.
     */
    public static void setMissedCallNotificationIdMap(final String missedCallNotificationHistoryString) {
        editor.putString(SharedPreferencesTags.MISSED_CALL_NOTIFICATION_HISTORY, missedCallNotificationHistoryString);
        editor.apply();
    }


    /**
     * The primitive boolean read is boxed on return, so the result is never null.
     */
    public static Boolean getShouldIReloadXMPPContact() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.XMPP_CONTACT_SYNC, false);
    }

    /**
     * flag is unboxed for putBoolean, so passing null throws NullPointerException and stores
     * nothing.
     */
    public static void setShouldIReloadXMPPContact(Boolean flag) {
        editor.putBoolean(SharedPreferencesTags.XMPP_CONTACT_SYNC, flag);
        editor.apply();
    }

    public static Boolean getShouldIReloadContactObserver() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.CONTACT_OBSERVER_RELOAD, false);
    }

    /**
     * Same unboxing rule as setShouldIReloadXMPPContact: a null flag throws before anything is
     * written.
     */
    public static void setShouldIReloadContactObserver(Boolean flag) {
        editor.putBoolean(SharedPreferencesTags.CONTACT_OBSERVER_RELOAD, flag);
        editor.apply();
    }


    /**
     * The count is kept as text, not as an int, and defaults to the string "0". A stored "3" comes
     * back as the string "3", so any arithmetic on it needs parsing first.
     */
    public static String getMissedCallNotificationCount() {
        return sharedPreferences.getString(SharedPreferencesTags.
                MISSED_CALL_NOTIFICATION_COUNT, SharedPreferencesTags.DEFAULT_MISSED_CALL_NOTIFICATION_COUNT);
    }

    public static void setMissedCallNotificationCount(final String missedCallNotificationCount) {
        editor.putString(SharedPreferencesTags.MISSED_CALL_NOTIFICATION_COUNT, missedCallNotificationCount);
        editor.apply();
    }

    /**
     * Returns 0 when no default account was ever set, so an unset value cannot be told apart from
     * a stored id of 0.
     */
    public int getDefaultAccountId() {
        return sharedPreferences.getInt(SharedPreferencesTags.
                USER_DEFAULT_ACCOUNT_ID, 0);
    }

    public void setDefaultAccountId(final int defaultAccountId) {
        editor.putInt(SharedPreferencesTags.USER_DEFAULT_ACCOUNT_ID, defaultAccountId);
        editor.apply();
    }

    /**
     * Serialises the whole object with a fresh Gson into one JSON string under
     * ACTIVE_CALL_STATISTICS; a null argument is written as the JSON text null.
     */
    public void setActiveCallStatistics(final CallStatistics callStatistics) {
        Gson gson = new Gson();
        String json = gson.toJson(callStatistics);
        editor.putString(SharedPreferencesTags.ACTIVE_CALL_STATISTICS, json);
        editor.apply();
    }

    /**
     * Reverses setActiveCallStatistics. When the key is absent the string default is null, and
     * Gson returns null for null input, so the caller gets null, not an empty object; stored JSON
     * text null also yields null.
     */
    public CallStatistics getActiveCallStatistics() {
        Gson gson = new Gson();
        String json = sharedPreferences.getString(SharedPreferencesTags.ACTIVE_CALL_STATISTICS, null);
        // For this non-generic class the token gives the same Type as CallStatistics.class.
        Type type = new TypeToken<CallStatistics>() {}.getType();
        CallStatistics callStatistics = gson.fromJson(json, type);
        return callStatistics;
    }

    /**
     * Same JSON storage as the active statistics but under its own key, so the two records never
     * overwrite each other.
     */
    public void setInactiveCallStatistics(final CallStatistics callStatistics) {
        Gson gson = new Gson();
        String json = gson.toJson(callStatistics);
        editor.putString(SharedPreferencesTags.INACTIVE_CALL_STATISTICS, json);
        editor.apply();
    }

    /**
     * Null when nothing was stored, as in getActiveCallStatistics.
     */
    public CallStatistics getInactiveCallStatistics() {
        Gson gson = new Gson();
        String json = sharedPreferences.getString(SharedPreferencesTags.INACTIVE_CALL_STATISTICS, null);
        Type type = new TypeToken<CallStatistics>() {}.getType();
        CallStatistics catchupCallStatistics = gson.fromJson(json, type);
        return catchupCallStatistics;
    }

    /**
     * Defaults to true when the key is unset, as do the vibrate, ringtone-enabled and
     * message-tone-enabled flags below.
     */
    public boolean getRingerSettings() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.RINGER_SETTINGS, true);
    }

    public boolean getVibrateSettings() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.VIBRATE_SETTINGS, true);
    }

    public void setVibrateSettings(final boolean vibrateSettings) {
        editor.putBoolean(SharedPreferencesTags.VIBRATE_SETTINGS, vibrateSettings);
        editor.apply();
    }

    public void setAbsolutePath(final String absolutePath) {
        editor.putString(SharedPreferencesTags.ABSOLUTE_PATH, absolutePath);
        editor.apply();
    }

    /**
     * Returns DEFAULT_STRING, the text "default", when unset, so absence shows as that word, not
     * null. The ringtone and message tone URI and name getters follow the same rule.
     */
    public String getAbsolutePath() {
        return sharedPreferences.getString(SharedPreferencesTags.ABSOLUTE_PATH,
                SharedPreferencesTags.DEFAULT_STRING);
    }

    public void setRingtoneUri(final String ringtoneUri) {
        editor.putString(SharedPreferencesTags.RINGTONE_URI, ringtoneUri);
        editor.apply();
    }

    public String getRingtoneUri() {
        return sharedPreferences.getString(SharedPreferencesTags.RINGTONE_URI,
                SharedPreferencesTags.DEFAULT_STRING);
    }

    public void setRingtoneName(final String name) {
        editor.putString(SharedPreferencesTags.RINGTONE_NAME, name);
        editor.apply();
    }

    public String getRingtoneName() {
        return sharedPreferences.getString(SharedPreferencesTags.RINGTONE_NAME,
                SharedPreferencesTags.DEFAULT_STRING);
    }

    /**
     * Stored separately from the ringtone URI and name, so nothing here keeps the three consistent
     * with each other.
     */
    public void setRingtonePosition(final int position) {
        editor.putInt(SharedPreferencesTags.RINGTONE_POSITION, position);
        editor.apply();
    }

    public int getRingtonePosition() {
        return sharedPreferences.getInt(SharedPreferencesTags.RINGTONE_POSITION,
                0);
    }

    public void enableRingtone(final boolean enableRringtone) {
        editor.putBoolean(SharedPreferencesTags.RINGTONE_ENABLEED,
                enableRringtone);
        editor.apply();
    }

    public boolean isRingtoneEnabled() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.RINGTONE_ENABLEED,
                true);
    }

    public void setMessagetoneUri(final String messageToneUri) {
        editor.putString(SharedPreferencesTags.MESSAGETONE_URI,
                messageToneUri);
        editor.apply();
    }

    public String getMessagetoneUri() {
        return sharedPreferences.getString(SharedPreferencesTags.MESSAGETONE_URI,
                SharedPreferencesTags.DEFAULT_STRING);
    }

    public void setMessagetoneName(final String name) {
        editor.putString(SharedPreferencesTags.MESSAGETONE_NAME, name);
        editor.apply();
    }

    public String getMessagetoneName() {
        return sharedPreferences.getString(SharedPreferencesTags.MESSAGETONE_NAME,
                SharedPreferencesTags.DEFAULT_STRING);
    }

    /**
     * Writes under MESSAGETONE_POSITION, a key separate from RINGTONE_POSITION, so the two
     * positions never share a value.
     */
    public void setMessagePosition(final int position) {
        editor.putInt(SharedPreferencesTags.MESSAGETONE_POSITION, position);
        editor.apply();
    }

    public int getMessagePosition() {
        return sharedPreferences.getInt(SharedPreferencesTags.MESSAGETONE_POSITION,
                0);
    }

    public void enableMessagetone(final boolean messagetoneEnabled) {
        editor.putBoolean(SharedPreferencesTags.MESSAGETONE_ENABLEED,
                messagetoneEnabled);
        editor.apply();
    }

    public boolean isMessagetoneEnabled() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.MESSAGETONE_ENABLEED,
                true);
    }

    /**
     * The cabin, auto-discovery and Wi-Fi accessors from here on are static. Their booleans
     * default to false and their strings to the empty string, unlike the DEFAULT_STRING marker the
     * tone getters use.
     */
    public static boolean getIsCabinMode() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.IS_CABIN_MODE,
                false);
    }

    public static void setIsCabinMode(final boolean isCabinMode) {
        editor.putBoolean(SharedPreferencesTags.IS_CABIN_MODE,
                isCabinMode);
        editor.apply();
    }

    public static boolean getIsCabinAccountConfigured() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.IS_CABIN_ACCOUNT_CONFIGURED,
                false);
    }

    public static void setIsCabinAccountConfigured(final boolean isCabinAccountConfigured) {
        editor.putBoolean(SharedPreferencesTags.IS_CABIN_ACCOUNT_CONFIGURED,
                isCabinAccountConfigured);
        editor.apply();
    }

    public static boolean getIsCabinModeSwithced() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.IS_CABIN_MODE_SWITCHED,
                false);
    }

    public static void setIsCabinModeSwithced(final boolean isCabinModeSwitched) {
        editor.putBoolean(SharedPreferencesTags.IS_CABIN_MODE_SWITCHED,
                isCabinModeSwitched);
        editor.apply();
    }

    public static boolean getIsAutoDiscoveredProfileEnabled() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.IS_AUTO_DISCOVERED_PROFILE_ENABLED,
                false);
    }

    public static void setIsAutoDiscoveredProfileEnabled(final boolean isAutoDiscoveredProfileEnabled) {
        editor.putBoolean(SharedPreferencesTags.IS_AUTO_DISCOVERED_PROFILE_ENABLED,
                isAutoDiscoveredProfileEnabled);
        editor.apply();
    }

    public static boolean getIsRouterAutoDiscoveryCancelled() {
        return sharedPreferences.getBoolean(SharedPreferencesTags.IS_ROUTER_AUTO_DISCOVERY_CANCELLED,
                false);
    }

    public static void setIsRouterAutoDiscoveryCancelled(final boolean isRouterAutoDiscoveryCancelled) {
        editor.putBoolean(SharedPreferencesTags.IS_ROUTER_AUTO_DISCOVERY_CANCELLED,
                isRouterAutoDiscoveryCancelled);
        editor.apply();
    }

    public static String getAutoDiscoveredRouterProfile() {
        return sharedPreferences.getString(SharedPreferencesTags.AUTO_DISCOVERED_ROUTER_PROFILE,
                "");
    }

    public static void setAutoDiscoveredRouterProfile(final String autoDiscoveredRouterProfile) {
        editor.putString(SharedPreferencesTags.AUTO_DISCOVERED_ROUTER_PROFILE,
                autoDiscoveredRouterProfile);
        editor.apply();
    }


    /**
     * Saves the text as given; any structure inside the string is left to whoever builds and reads
     * it.
     */
    public static void setOtherProfileStatusForCabinMode(final String otherProfileStatusForCabinMode) {
        editor.putString(SharedPreferencesTags.OTHER_PROFILES_STATUS_FOR_CABIN_MODE,
                otherProfileStatusForCabinMode);
        editor.apply();
    }

    public static String getOtherProfileStatusForCabinMode() {
        return sharedPreferences.getString(SharedPreferencesTags.OTHER_PROFILES_STATUS_FOR_CABIN_MODE,
                "");
    }

    public static String getAutoDiscoveredRouterName() {
        return sharedPreferences.getString(SharedPreferencesTags.AUTO_DISCOVERED_ROUTER_NAME,
                "");
    }

    public static void setAutoDiscoveredRouterName(final String autoDiscoveredRouterName) {
        editor.putString(SharedPreferencesTags.AUTO_DISCOVERED_ROUTER_NAME,
                autoDiscoveredRouterName);
        editor.apply();
    }

    public static String getAutoDiscoveredExtensionDisplayName() {
        return sharedPreferences.getString(SharedPreferencesTags.AUTO_DISCOVERED_EXTENSION_DISPLAY_NAME,
                "");
    }

    public static void setAutoDiscoveredExtensionDisplayName(final String autoDiscoveredExtensionDisplayName) {
        editor.putString(SharedPreferencesTags.AUTO_DISCOVERED_EXTENSION_DISPLAY_NAME,
                autoDiscoveredExtensionDisplayName);
        editor.apply();
    }

    public static String getAutoDiscoveredExtensionRingGroup() {
        return sharedPreferences.getString(SharedPreferencesTags.AUTO_DISCOVERED_EXTENSION_RING_GROUP,
                "");
    }

    public static void setAutoDiscoveredExtensionRingGroup(final String autoDiscoveredExtensionRingGroup) {
        editor.putString(SharedPreferencesTags.AUTO_DISCOVERED_EXTENSION_RING_GROUP,
                autoDiscoveredExtensionRingGroup);
        editor.apply();
    }


    public static void setCheckForWiFiChange(final boolean shouldCheckForWiFiChange){
        editor.putBoolean(SharedPreferencesTags.WIFI_CHANGE_CHECK,
                shouldCheckForWiFiChange);
        editor.apply();
    }

    public static Boolean getCheckForWiFiChange(){
        return sharedPreferences.getBoolean(SharedPreferencesTags.WIFI_CHANGE_CHECK,
                false);
    }

    /**
     * The current and old SSIDs sit under separate keys, and nothing here copies one into the
     * other, so any move from current to old is up to the caller.
     */
    public static void setCurrentWiFiSSID(final String ssid){
        editor.putString(SharedPreferencesTags.WIFI_CURRENT_SSID,ssid);
        editor.apply();
    }

    public static String getCurrentWiFiSSID(){
        return sharedPreferences.getString(SharedPreferencesTags.WIFI_CURRENT_SSID,"");
    }


    public static void setOldWiFiSSID(final String ssid){
        editor.putString(SharedPreferencesTags.WIFI_OLD_SSID,ssid);
        editor.apply();
    }

    public static String getOldWiFiSSID(){
        return sharedPreferences.getString(SharedPreferencesTags.WIFI_OLD_SSID,"");
    }

    /**
     * Stored under the key whose text is "0", from MESSAGE_COUNTER; the getter returns 0 when
     * unset.
     */
    public static void setMessageCounter(final int counter){
        editor.putInt(SharedPreferencesTags.MESSAGE_COUNTER, counter);
        editor.apply();
    }

    public static int getMessageCounter(){
        return sharedPreferences.getInt(SharedPreferencesTags.MESSAGE_COUNTER,0);
    }

    public static void setSyncContact(final boolean startSyncron){
        editor.putBoolean(SharedPreferencesTags.SYNC_CONTACT,startSyncron);
        editor.apply();
    }

    public static boolean getSyncContact(){
       return sharedPreferences.getBoolean(SharedPreferencesTags.SYNC_CONTACT,false);
    }

    /**
     * Key names and default values for the store. The string values, not the constant names, are
     * written to disk, so changing a value leaves any data saved under the old text unreachable,
     * while renaming a constant changes nothing stored.
     */
    public static final class SharedPreferencesTags {

        public static final String CONTACT_OBSERVER_RELOAD = "contact_observer_reload";
        public static final String XMPP_CONTACT_SYNC = "xmpp_contact_sync";
        /**
         * Name of the preferences file itself, not a key inside it.
         */
        public static final String SHARED_PREFS = "com.sb.sdk";
        public static final String TIME_STAMP = "time_stamp";
        public static final String MISSED_CALL_NOTIFICATION_COUNT = "missed_call_notification_count";
        /**
         * A default value, not a key: getMissedCallNotificationCount returns this when nothing is
         * stored.
         */
        public static final String DEFAULT_MISSED_CALL_NOTIFICATION_COUNT = "0";
        public static final String MISSED_CALL_NOTIFICATION_HISTORY = "missed_call_notification_history";
        public static final String DEFAULT_MISSED_CALL_NOTIFICATION_HISTORY = "default_missed_call_notification_history";
        public static final String MISSED_CALL_NOTIFICATION_STATE = "missed_call_notification_state";
        public static final String USER_DEFAULT_ACCOUNT_ID = "user_default_account_id";
        public static final String RINGER_SETTINGS = "ringer_settings";
        public static final String ACTIVE_CALL_STATISTICS = "active_call_statistics";
        public static final String INACTIVE_CALL_STATISTICS = "inactive_call_statistics";
        public static final String VIBRATE_SETTINGS = "vibrate_settings";
        public static final String ABSOLUTE_PATH = "absolute_path";
        public static final String RINGTONE_URI = "ringtone_uri";
        public static final String RINGTONE_NAME = "ringtone_name";
        public static final String RINGTONE_POSITION = "ringtone_position";
        public static final String RINGTONE_ENABLEED = "ringtone_enabled";
        public static final String MESSAGETONE_URI = "messagetone_uri";
        public static final String MESSAGETONE_NAME = "messagetone_name";
        public static final String MESSAGETONE_POSITION = "messagetone_position";
        public static final String MESSAGETONE_ENABLEED = "messagetone_enabled";
        public static final String DEFAULT_STRING = "default";
        public static final String IS_CABIN_MODE = "is_cabin_mode";
        public static final String IS_CABIN_ACCOUNT_CONFIGURED = "is_cabin_account_configured";
        public static final String IS_CABIN_MODE_SWITCHED = "is_cabin_mode_switched";
        public static final String IS_AUTO_DISCOVERED_PROFILE_ENABLED = "is_auto_discovered_account_enabled";
        public static final String IS_ROUTER_AUTO_DISCOVERY_CANCELLED = "is_router_auto_discovery_cancelled";
        public static final String AUTO_DISCOVERED_ROUTER_PROFILE = "auto_discovered_router_profile";
        public static final String AUTO_DISCOVERED_ROUTER_NAME = "auto_discovered_router_name";
        public static final String AUTO_DISCOVERED_EXTENSION_DISPLAY_NAME = "auto_discovered_extension_display_name";
        public static final String AUTO_DISCOVERED_EXTENSION_RING_GROUP = "auto_discovered_extension_ring_group";
        public static final String OTHER_PROFILES_STATUS_FOR_CABIN_MODE = "other_profile_status_for_cabin_mode";
        public static final String WIFI_CHANGE_CHECK = "wifi_change_check";
        public static final String WIFI_CURRENT_SSID = "wifi_current_ssid";
        public static final String WIFI_OLD_SSID = "wifi_old_ssid";
        /**
         * Used as a key, even though its text "0" matches the default value
         * DEFAULT_MISSED_CALL_NOTIFICATION_COUNT; the two never meet because one names a key and
         * the other is returned as a value.
         */
        public static final String MESSAGE_COUNTER = "0";
        public static final String SYNC_CONTACT = "sync_contact";
    }
}
