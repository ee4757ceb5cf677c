/*
 * Receives the delete broadcast that NotificationBuilderManager attaches to missed-call
 * notifications and zeroes that number's stored missed-call count, so the next missed call from it
 * is titled as the first.
 */
package com.sb.sdk.notificationmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sb.sdk.SdkCore;
import com.sb.sdk.utilitymanager.SdkSharedPreferences;

import java.util.HashMap;

public class NotificationDismissReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationDismissReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {

    // Handles only the swipe-or-clear-all action set by showNotification; the phone number comes
    // from the extra attached there.
    if(intent.getAction() == NotificationConstants.MISSED_CALL_NOTIFICATION_SWIPE_OR_CLEARALL_EVENT) {
        updateMissedCallNotificationCount(intent.getStringExtra(NotificationConstants.MISSED_CALL_NOTIFICATION_PHONE_NUMBER));
        }
    }

    /**
     * Parses the stored count map and, only if the number already has an entry, sets it to 0 and
     * writes the whole map back as JSON; an unknown number leaves storage untouched.
     */
    protected void updateMissedCallNotificationCount(String number){
        SdkCore.getInstance();
        SdkCore.getSdkSharedPreference();
        final String mapString = SdkSharedPreferences.getMissedCallNotificationCount();

        Gson gson = new Gson();
        java.lang.reflect.Type stringIntegerMap = new TypeToken<HashMap<String, Integer>>(){}.getType();
        final HashMap<String, Integer> missedCallNotificationCountMap = gson.fromJson(mapString, stringIntegerMap);
        if (missedCallNotificationCountMap.containsKey(number)){
            missedCallNotificationCountMap.put(number,0);
            SdkCore.getInstance();
            SdkCore.getSdkSharedPreference();
            SdkSharedPreferences.setMissedCallNotificationCount(new Gson().toJson(missedCallNotificationCountMap));
        }
    }
}
