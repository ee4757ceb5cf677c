// Stand-in for firebase-jobdispatcher's com.firebase.jobdispatcher.Driver (not served): what a
// dispatcher runs its jobs with.
package com.firebase.jobdispatcher;

import android.content.Context;

/**
 * <h2>Driver</h2>
 * <p>
 * The back end of a {@link FirebaseJobDispatcher}: here it gives the context the job services
 * run in.</p>
 */
public interface Driver {

    Context getContext();
}
