// Stand-in for firebase-jobdispatcher's com.firebase.jobdispatcher.Lifetime (not served): how
// long a job stays scheduled.
package com.firebase.jobdispatcher;

/**
 * <h2>Lifetime</h2>
 * <p>
 * Job lifetimes. Jobs are kept in this process, so every job lasts until it ends anyway.</p>
 */
public final class Lifetime {

    public static final int UNTIL_NEXT_BOOT = 1;

    private Lifetime() {
    }
}
