/*
 * Service that only logs its creation on top of VoipService. Because onBind returns null, it can
 * be started but not bound.
 */
package com.sb.app.contact.contacticonmarge;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.sb.app.application.VoipService;

public class ContactUpdateService extends VoipService {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ContactSyncManager", "ContactUpdateService->onCreate()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
