// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService
// (not served): a plain Service; a push message reaches the subclass when the host calls
// onMessageReceived with a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * <h2>FirebaseMessagingService</h2>
 * <p>
 * Base of the app's push message service. Nothing binds to it; a message is handed to
 * {@link #onMessageReceived(RemoteMessage)}.</p>
 */
public class FirebaseMessagingService extends Service {

    /**
     * Called with each push message; the subclass handles it.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
