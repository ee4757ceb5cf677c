// Stand-in for firebase-jobdispatcher's com.firebase.jobdispatcher.Constraint (not served): the
// conditions a job may ask for.
package com.firebase.jobdispatcher;

/**
 * <h2>Constraint</h2>
 * <p>
 * Job constraints. They are kept with the job and not waited for: the jobs here reach only
 * this machine.</p>
 */
public final class Constraint {

    public static final int ON_UNMETERED_NETWORK = 1;
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
