// Stand-in for Firebase's com.google.firebase.FirebaseApp (firebase-core, not served): a plain
// holder of the flags the app sets; nothing is collected or sent.
package com.google.firebase;

import android.util.Log;

/**
 * <h2>FirebaseApp</h2>
 * <p>
 * The default Firebase app. It keeps the data collection and resource management flags it is
 * given and does nothing else.</p>
 */
public class FirebaseApp {

    private static final String TAG = "FirebaseApp";
    private static final FirebaseApp DEFAULT_APP = new FirebaseApp();

    private boolean dataCollectionDefaultEnabled;
    private boolean automaticResourceManagementEnabled;

    /**
     * The default app; there is always one here.
     */
    public static FirebaseApp getInstance() {
        return DEFAULT_APP;
    }

    public void setDataCollectionDefaultEnabled(boolean enabled) {
        Log.d(TAG, "setDataCollectionDefaultEnabled " + enabled);
        dataCollectionDefaultEnabled = enabled;
    }

    public void setAutomaticResourceManagementEnabled(boolean enabled) {
        Log.d(TAG, "setAutomaticResourceManagementEnabled " + enabled);
        automaticResourceManagementEnabled = enabled;
    }
}
