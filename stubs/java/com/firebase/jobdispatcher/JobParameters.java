// Stand-in for firebase-jobdispatcher's com.firebase.jobdispatcher.JobParameters (not served):
// what a JobService is told about the job it runs.
package com.firebase.jobdispatcher;

/**
 * <h2>JobParameters</h2>
 * <p>
 * The job handed to {@link JobService#onStartJob(JobParameters)}; its tag names the job.</p>
 */
public interface JobParameters {

    String getTag();
}
