package com.sb.app.contact.contacticonmarge;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AuthenticationService extends Service {
    // Instance field that stores the authenticator object
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        Log.d("ContactSyncManager", "SampleSyncAdapter Authentication VoipService started.");
        // Create a new authenticator object
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public void onDestroy() {
        Log.d("ContactSyncManager", "SampleSyncAdapter Authentication VoipService stopped.");
    }

    @Override
    public IBinder onBind(Intent intent) {
        /*
         * When the system binds to this Service to make the RPC call
         * return the authenticator's IBinder.
         */
        Log.d("ContactSyncManager",
                "getBinder()...  returning the AccountAuthenticator "
                        + "binder for intent " + intent);
        // onCreate always runs before onBind, so the authenticator created there is never null
        // here. The system talks to the account authenticator through this binder.
        return mAuthenticator.getIBinder();
    }
}
