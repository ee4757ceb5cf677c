// Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics (not served):
// keeps the collection flag and user id it is given; nothing is collected or sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

/**
 * <h2>FirebaseAnalytics</h2>
 * <p>
 * One analytics instance per process. It keeps the collection flag and the user id.</p>
 */
public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private boolean analyticsCollectionEnabled;
    private String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        Log.d(TAG, "setAnalyticsCollectionEnabled " + enabled);
        analyticsCollectionEnabled = enabled;
    }

    public void setUserId(String id) {
        Log.d(TAG, "setUserId " + id);
        userId = id;
    }
}
