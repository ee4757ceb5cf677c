/*
 * Posts and cancels the SDK's call notifications, keeping its state in static fields shared across
 * calls. The builder-based showNotification attaches a tap intent that opens the given activity
 * and a delete intent that reaches NotificationDismissReceiver, both carrying the phone number. It
 * posts under a per-number ID kept as a JSON map in SdkSharedPreferences, so a repeat number
 * updates its existing notification. getNotificationTitle increments a per-number missed-call
 * count, also stored as JSON. The cancel methods use the NotificationManager saved by the last
 * showNotification, and cancelMissedCallNotification removes every ID recorded in the map.
 */
package com.sb.sdk.notificationmanager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sb.sdk.SdkCore;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.SdkSharedPreferences;

import java.util.HashMap;

public class NotificationBuilderManager {

    /**
     * Replaced on every showNotification; the cancel methods depend on mNotificationManager having
     * been set there.
     */
    public static NotificationCompat.Builder mBuilder;
    public static NotificationManager  mNotificationManager;
    /**
     * Both maps are rebuilt from their stored JSON on each use, so the preferences, not these
     * fields, hold the lasting state.
     */
    private static HashMap<String, Integer> missedCallNotificationCountMap;
    private static HashMap<String, Integer> notificationMap;
    private static int notificationID;
    /**
     * Kept between calls: when a source matches no switch case, the title or content from the
     * previous call is returned.
     */
    private static String notificationTitle = "";
    private static String notificationContent = "";
    private static final String ARG_SECTION_NUMBER = "section_number";


    /**
     * Builds its own notification. Only the missed-call source sets an intent and the fixed
     * missed-call ID; for other sources the content intent is null and the ID is whatever
     * notificationID last held, starting at 0.
     */
    @Deprecated
    public static void showNotification(String notificationSource,String number,int SubTitleResourceId,Class inSdkClass,int LargeIconResourceID,Context context){

        mBuilder = new NotificationCompat.Builder(SdkCore.getContext())
                .setSmallIcon(LargeIconResourceID)
                .setContentTitle(getNotificationTitle(notificationSource,SubTitleResourceId,number))
                .setContentText(getNotificationContent(notificationSource,number,context));

        Intent resultIntent = null;
        if (notificationSource == NotificationConstants.MISSED_CALL_NOTIFICATION){
            SdkCore.getInstance();
            SdkCore.getSdkSharedPreference().setMissedCallNotificationState(true);
            notificationID = NotificationConstants.MISSED_CALL_NOTIFICATION_ID;
            resultIntent = new Intent(SdkCore.getContext(), inSdkClass);
            resultIntent.putExtra(notificationSource,"navigateMissedCallTab");
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        // The request code is 0 to 99, for example Math.random() of 0.537 gives 53;
        // FLAG_UPDATE_CURRENT makes a matching pending intent take the new extras.
        PendingIntent resultPendingIntent = resultIntent == null ? null : PendingIntent.getActivity(
                SdkCore.getContext(),
                (int)(Math.random() * 100),
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setAutoCancel(true);
        mNotificationManager = (NotificationManager) SdkCore.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationID, mBuilder.build());
    }

    /**
     * Expects the missed-call source, because only that branch creates the two intents that are
     * then given the number as an extra.
     */
    public static void showNotification(NotificationCompat.Builder builder,String number,String notificationSource,Class inSdkClass){
        mBuilder = builder;
        Intent resultIntent = null;
        Intent dismissIntent = null;

        if (notificationSource == NotificationConstants.MISSED_CALL_NOTIFICATION){
            SdkCore.getInstance();
            SdkCore.getSdkSharedPreference().setMissedCallNotificationState(true);
            notificationID = NotificationConstants.MISSED_CALL_NOTIFICATION_ID;
            resultIntent = new Intent(SdkCore.getContext(), inSdkClass);
            resultIntent.putExtra(notificationSource,"navigateMissedCallTab");
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            dismissIntent = new Intent(SdkCore.getContext(), NotificationDismissReceiver.class);
            dismissIntent.putExtra(notificationSource,"navigateMissedCallTab");
            dismissIntent.setAction(NotificationConstants.MISSED_CALL_NOTIFICATION_SWIPE_OR_CLEARALL_EVENT);
            dismissIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        }

        resultIntent.putExtra(NotificationConstants.MISSED_CALL_NOTIFICATION_PHONE_NUMBER,number);
        dismissIntent.putExtra(NotificationConstants.MISSED_CALL_NOTIFICATION_PHONE_NUMBER,number);

        // One request code serves both pending intents; the activity and broadcast kinds keep them
        // apart.
        int randomPendingIntentRequestCode = (int)(Math.random() * 100);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                SdkCore.getContext(),
                randomPendingIntentRequestCode,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(
                SdkCore.getContext(),
                randomPendingIntentRequestCode,
                dismissIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setAutoCancel(true);
        // The delete intent fires when the user swipes the notification or clears all, letting the
        // receiver reset this number's count.
        mBuilder.setDeleteIntent(dismissPendingIntent);

        mNotificationManager = (NotificationManager) SdkCore.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The per-number ID map is stored as JSON; the sentinel string stands for no history yet,
        // which starts an empty map.
        final String mapString = SdkSharedPreferences.getMissedCallNotificationIdMap();
        if (mapString == "default_missed_call_notification_history"){
            notificationMap = new HashMap<String, Integer>();
        }
        else {
            Gson gson = new Gson();
            java.lang.reflect.Type stringIntegerMap = new TypeToken<HashMap<String, Integer>>(){}.getType();
            notificationMap = gson.fromJson(mapString, stringIntegerMap);
        }
        // A known number reuses its stored ID, so a new missed call replaces that number's
        // notification instead of adding another.
        if (notificationMap.containsKey(number)){
            mNotificationManager.notify(notificationMap.get(number), mBuilder.build());
        } else {
            // A new number gets a random ID from 0 to 99, saved to the preferences before posting.
            int random = (int)(Math.random() * 100);
            notificationMap.put(number,random);
            final String map = new Gson().toJson(notificationMap);
            SdkSharedPreferences.setMissedCallNotificationIdMap(map);
            mNotificationManager.notify(notificationMap.get(number), mBuilder.build());
        }
    }

    /**
     * The missed-call case has a side effect: each call raises the stored count for the number
     * before building the title.
     */
    public static String getNotificationTitle(String notificationSource, int SubTitleResourceId,String number){

        switch (notificationSource){

            case NotificationConstants.MISSED_CALL_NOTIFICATION:
                int numberOfMissedCall = updateMissedCallNotificationCount(number);
                // Example: the third unreset missed call from one number gives a count of 3 and "3
                // Missed Calls"; the first gives "1 Missed Call".
                if (numberOfMissedCall > 1 ){ notificationTitle = numberOfMissedCall+" Missed Calls"; }
                else { notificationTitle = numberOfMissedCall+" Missed Call";}
                break;
            case NotificationConstants.OUTGOING_CALL_NOTIFICATION:
                notificationTitle = "Outgoing Call";
                break;
            case NotificationConstants.INCOMING_CALL_NOTIFICATION:
                notificationTitle = "Incoming Call";
                break;
            default: break;
        }

        return notificationTitle;
    }


    /**
     * Only the missed-call source sets content, the phone number formatted by CommonMethods; other
     * sources return the last content.
     */
    public static String getNotificationContent(String notificationSource, String number, Context context){

        switch (notificationSource){

            case NotificationConstants.MISSED_CALL_NOTIFICATION:
                notificationContent = CommonMethods.getFormatedPhoneNumber(number, context);
                break;
        }

        return notificationContent;
    }

    /******************** Cancellation Pan ************************/
    public static void cancelMissedCallNotification(){
        SdkCore.getInstance();
        SdkCore.getSdkSharedPreference().setMissedCallNotificationState(false);
        if (mNotificationManager != null){
            mNotificationManager.cancel(NotificationConstants.MISSED_CALL_NOTIFICATION_ID);
            final String mapString = SdkSharedPreferences.getMissedCallNotificationIdMap();
            if (!"default_missed_call_notification_history".equals(mapString)){
                java.lang.reflect.Type stringIntegerMap = new TypeToken<HashMap<String, Integer>>(){}.getType();
                HashMap<String, Integer> idMap = new Gson().fromJson(mapString, stringIntegerMap);
                for (Integer id : idMap.values()){
                    mNotificationManager.cancel(id);
                }
            }
        }
    }

    /**
     * mNotificationManager is set only by showNotification, so this expects one to have run;
     * cancelAllNotificationOnHangup checks it for null first.
     */
    public static void cancelInCallNotification(){
        mNotificationManager.cancel(NotificationConstants.IN_CALL_NOTIFICATION_ID);
    }

    public static void updateInCallNotificationTimer(){
    }

    /**
     * The flag is cleared before cancelling so later hang-up handling skips this notification.
     */
    public static void cancelOutgoingCallNotification(){
        NotificationConstants.IS_FROM_OUTGOING_CALL_NOTIFICATION = false;
        mNotificationManager.cancel(NotificationConstants.OUTGOING_CALL_NOTIFICATION_ID);
    }

    public static void cancelIncomingCallNotification(){
        NotificationConstants.IS_FROM_INCOMING_CALL_NOTIFICATION = false;
        mNotificationManager.cancel(NotificationConstants.INCOMING_CALL_NOTIFICATION_ID);
    }

    /**
     * Cancels each call notification whose flag is set; the outgoing and incoming cancels clear
     * their flags, while the in-call cancel leaves its flag as is.
     */
    public static void cancelAllNotificationOnHangup(){
        if (mNotificationManager != null){
            if (NotificationConstants.IS_FROM_IN_CALL_NOTIFICATION){
                cancelInCallNotification();
            }
            if (NotificationConstants.IS_FROM_OUTGOING_CALL_NOTIFICATION){
                cancelOutgoingCallNotification();
            }
            if (NotificationConstants.IS_FROM_INCOMING_CALL_NOTIFICATION){
                cancelIncomingCallNotification();
            }
        }
    }


    /**
     * Returns the number's new count: 1 when the number is absent, or the stored value plus one
     * (stored 2 returns 3); the whole map is saved back as JSON.
     */
    private static int updateMissedCallNotificationCount(String number){
        int missedCallCount = 1;
        final String mapString = SdkSharedPreferences.getMissedCallNotificationCount();
        // "0" is the stored sentinel for no count history; otherwise the JSON text is parsed into
        // a number-to-count map.
        if (mapString == "0"){
            missedCallNotificationCountMap = new HashMap<String, Integer>();
        }
        else {
            Gson gson = new Gson();
            java.lang.reflect.Type stringIntegerMap = new TypeToken<HashMap<String, Integer>>(){}.getType();
            missedCallNotificationCountMap = gson.fromJson(mapString, stringIntegerMap);
        }
        if (missedCallNotificationCountMap.containsKey(number)){
            missedCallCount = missedCallNotificationCountMap.get(number);
            missedCallCount++;
            missedCallNotificationCountMap.put(number,missedCallCount);
        } else {
            missedCallNotificationCountMap.put(number,1);
        }
        final String map = new Gson().toJson(missedCallNotificationCountMap);
        SdkSharedPreferences.setMissedCallNotificationCount(map);

        return missedCallCount;
    }


}
