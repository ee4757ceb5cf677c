package com.sb.app.contact.contacticonmarge;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * <h2>SyncService</h2>
 * <p>Hands the app's {@link SyncAdapter} to the system's sync manager for the app's contacts
 * account (see res/xml/syncadapter.xml and res/xml/contacts.xml).</p>
 */
public class SyncService extends Service {

    private static final Object LOCK = new Object();
    private static SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
