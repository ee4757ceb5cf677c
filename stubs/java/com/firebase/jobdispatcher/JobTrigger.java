// Stand-in for firebase-jobdispatcher's com.firebase.jobdispatcher.JobTrigger (not served): when
// a job runs, as a window of seconds.
package com.firebase.jobdispatcher;

/**
 * <h2>JobTrigger</h2>
 * <p>
 * An execution window in seconds from scheduling (or, for a recurring job, from its last
 * run). The job runs at the start of the window. Made by {@link Trigger}.</p>
 */
public class JobTrigger {

    final int windowStart;
    final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }
}
