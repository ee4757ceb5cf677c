// Stand-in for Firebase Crash Reporting's com.google.firebase.crash.FirebaseCrash (not served):
// keeps the collection flag; no report is made or sent.
package com.google.firebase.crash;

import android.util.Log;

/**
 * <h2>FirebaseCrash</h2>
 * <p>
 * Crash collection switch. It keeps the flag it is given.</p>
 */
public class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private static boolean crashCollectionEnabled;

    private FirebaseCrash() {
    }

    public static void setCrashCollectionEnabled(boolean enabled) {
        Log.d(TAG, "setCrashCollectionEnabled " + enabled);
        crashCollectionEnabled = enabled;
    }
}
