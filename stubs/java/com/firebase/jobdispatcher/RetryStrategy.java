// Stand-in for firebase-jobdispatcher's com.firebase.jobdispatcher.RetryStrategy (not served):
// the retry policy a job carries.
package com.firebase.jobdispatcher;

/**
 * <h2>RetryStrategy</h2>
 * <p>
 * A retry policy. It is kept with the job; no job here asks to be retried.</p>
 */
public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();

    private RetryStrategy() {
    }
}
