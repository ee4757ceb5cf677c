// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (Fabric kit, not served): keeps
// the user identifier; no crash is reported.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * <h2>Crashlytics</h2>
 * <p>
 * The crash reporting kit. It keeps the user identifier it is given.</p>
 */
public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static String userIdentifier;

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "setUserIdentifier " + identifier);
        userIdentifier = identifier;
    }
}
