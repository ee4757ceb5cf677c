/*
 * Handles incoming Firebase Cloud Messaging messages: it logs the sender and, when the data
 * payload carries a "notification" key, brings MainActivity forward; a notification part is only
 * logged.
 */
package com.sb.app.Firebase;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sb.app.application.MainActivity;

import java.util.Map;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessaging";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        Log.d(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message payload: " + remoteMessage.getData());
            Map payload = remoteMessage.getData();
            if (payload.containsKey("notification")) {

                Log.d(TAG, "notification: " + (String) payload.get("notification"));
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context,
                // and FLAG_ACTIVITY_REORDER_TO_FRONT moves an existing MainActivity to the front
                // instead of stacking another.
                Intent Localintent = new Intent(this, MainActivity.class);
                Localintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(Localintent);
            }
        }
        // A notification part is only logged here and starts no activity.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
