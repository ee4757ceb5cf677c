/*
 * Process-wide static state and constants shared across the app's screens. It holds singleton
 * service objects created when the class loads, fixed timers and strings, and mutable flags read
 * and written directly by other classes. One example is dialogVisible, which ApApiUrlActivity sets
 * and checks. A few fields sit behind static getters and setters, but they are no more guarded
 * than the public fields.
 */
package com.sb.app.application;

import com.sb.sdk.profilemanager.UserAccountModel;

import java.util.ArrayList;
import java.util.List;

/**
 * This class defines constant values which may used in whole application
 *
 */

public class AppConstants {

    public static VoipServiceManager getVoipServiceManager() {
        return voipServiceManager;
    }

    public static BackToCallServiceMessenger getBackToCallServiceMessenger() {
        return backToCallServiceMessenger;
    }

    /**
     * Created eagerly when the class is first loaded; the getters above return these same
     * instances for the life of the process.
     */
    private static VoipServiceManager voipServiceManager = new VoipServiceManager();
    private static BackToCallServiceMessenger backToCallServiceMessenger = new BackToCallServiceMessenger();
    public static boolean speaker_status = false;



    public static boolean isSignOutTrackFlag() {
        return signOutTrackFlag;
    }

    public static void setSignOutTrackFlag(boolean signOutTrackFlag) {
        AppConstants.signOutTrackFlag = signOutTrackFlag;
    }

    private static boolean signOutTrackFlag = false;

    public static final int APP_DEBUG_LEVEL = 10;

    // exit out of application  if pressed twice on exit button with in this time
    public static final int EXIT_APP_ON_BACK_PRESS_TIMER = 3000;

    public static final String SIP_USER_AGENT = "SkylarPro-Android";

    //delay for post transfer call state
    public static final int POST_TRANSFER_STATE_DELAY_TIMER = 2000;

    public static boolean isFromTransfer = false;
    public static String transferDestination = "";
    public static boolean profileSelection = false;

    public static String apApiUrl = ("http://%s:5001/"); //dynamic IP

    private static boolean doReSyncAccount;
    public static int wifiStatusChangeFlag = 0;
    public static int wifiStatusConnectFlag = 0;
    public static boolean isWifiAvailable = true;
    private static List<UserAccountModel> sipProfileAccountModels;
    public static boolean isAutoDiscoveryInProgress = false;

    public static boolean isDoReSyncAccount() {
        return doReSyncAccount;
    }
    public static void setDoReSyncAccount(boolean doReSyncAccount) {
        AppConstants.doReSyncAccount = doReSyncAccount;
    }

    public static int isListSelected = 0;
    public static int isRecentListItemSelected = 0;
    public static int isMsgHistoryListItemSelected = 0;
    public static MainActivity.CheckRecentListItemSelected checkRecentListItemSelected = null;
    public static MainActivity.CheckMsgHistoryListItemSelected checkMsgHistoryListItemSelected = null;


    /**
     * Read by ApApiUrlActivity.onBackPressed to block leaving the screen while true; it starts as
     * false.
     */
    public static boolean dialogVisible;

    private static String mUserPhoneNumber;

    /**Monitor app is foreground or background*/
    public static Boolean appForegroundState = false;

    public static String getmUserPhoneNumber() {
        return mUserPhoneNumber;
    }

    public static void setmUserPhoneNumber(String mUserPhoneNumber) {
        AppConstants.mUserPhoneNumber = mUserPhoneNumber;
    }


    /**
     * Reloads the list from AppSharedPreferences on every call and stores it in the static field.
     * The empty ArrayList created first is immediately replaced.
     */
    public static List<UserAccountModel> getSipProfileAccountModels() {
        sipProfileAccountModels = new ArrayList<>();
        sipProfileAccountModels = AppSharedPreferences.getUserAccount();
        return sipProfileAccountModels;
    }

    /**
     * Monitor app is foreground or background
     * @return boolean
     */
    public static Boolean getAppForegroundState() {
        return appForegroundState;
    }

    public static void setAppForegroundState(Boolean appForegroundState) {
        AppConstants.appForegroundState = appForegroundState;
    }


}
