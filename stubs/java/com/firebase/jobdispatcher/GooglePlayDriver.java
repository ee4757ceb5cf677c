// Stand-in for firebase-jobdispatcher's com.firebase.jobdispatcher.GooglePlayDriver (not served):
// no Google Play services; the jobs run in this process with the application context.
package com.firebase.jobdispatcher;

import android.content.Context;

/**
 * <h2>GooglePlayDriver</h2>
 * <p>
 * The driver the app uses. It keeps the application context for the job services.</p>
 */
public class GooglePlayDriver implements Driver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    @Override
    public Context getContext() {
        return context;
    }
}
