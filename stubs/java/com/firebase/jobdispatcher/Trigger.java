// Stand-in for firebase-jobdispatcher's com.firebase.jobdispatcher.Trigger (not served): makes a
// job's execution window.
package com.firebase.jobdispatcher;

/**
 * <h2>Trigger</h2>
 * <p>
 * Factory of {@link JobTrigger}s.</p>
 */
public final class Trigger {

    private Trigger() {
    }

    /**
     * A window from windowStart to windowEnd seconds.
     */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        return new JobTrigger(windowStart, windowEnd);
    }
}
